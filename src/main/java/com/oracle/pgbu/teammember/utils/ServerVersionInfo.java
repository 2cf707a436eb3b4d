/*
 * Answers feature checks against the server version string stored in the "version.info"
 * preferences under "serverVersion". Each check re-reads that string, splits it on dots and
 * compares the leading parts as integers. It returns true when the version is at or past the
 * check's threshold. Some checks hand versions with a higher major number to another check, so the
 * threshold can differ per major line. Only the checks that test the first part for emptiness
 * return false when no version is stored; the rest need a version that starts with a number.
 */
package com.oracle.pgbu.teammember.utils;

import android.content.Context;

import com.oracle.pgbu.teammember.TeamMemberApplication;

public class ServerVersionInfo {

	/**
	 * Returns an empty string when no version has been saved. Callers split the result on dots, so
	 * "21.12.15" becomes the parts 21, 12 and 15.
	 */
	public static String getServerVersion() {
		return TeamMemberApplication
				.getAppContext()
				.getSharedPreferences("version.info",Context.MODE_PRIVATE)
				.getString("serverVersion", "");
	}

	/**
	 * True for 21.1 and later and for any major above 21. A major of 21 needs a second part.
	 */
	public static boolean isServerVersion21() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion >= 1) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * True from 21.9 on: 21.8 is false, while 21.9 and 22.0 are true.
	 */
	public static boolean isServerVersionEquals21And9() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion >= 9) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * True from 19.8 on and for any major above 19.
	 */
	public static boolean isServerVersionEquals19And8() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 19) {
			buildVer = true;
		} else if (majorVersion == 19) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion >= 8) {
				buildVer = true;
			}
		}
		return buildVer;
	}


	/**
	 * Compares the minor part strictly: 21.1 is false, and 21.2 and later are true.
	 */
	public static boolean isServerVersionEquals21() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion > 1) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * True from 21.11 on and for any major above 21.
	 */
	public static boolean isServerVersionAbove21And11() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion >= 11) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * Compares strictly: 21.9 is false and 21.10 is true.
	 */
	public static boolean isServerVersionAbove21And9() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion > 9) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * For 21.12 a third part above 0 is needed, so 21.12 and 21.12.0 are false and 21.12.1 is
	 * true. 21.13 is true without a third part.
	 */
	public static boolean isServerVersionAbove21And12() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion > 12) {
				buildVer = true;
			} else if (minorVersion == 12) {
				if(indivVer.length > 2) {
					int patchVersion = Integer.parseInt(indivVer[2]);
					if(patchVersion > 0) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}
	
	/**
	 * The minor threshold is 4, so 21.3 is false and 21.4 is true.
	 */
	public static boolean isServerVersionAbove21And2() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if(majorVersion > 21) {
			buildVer = true;
		} else if (majorVersion == 21) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if(minorVersion >= 4) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * Versions above major 21 go through isServerVersionAbove22And12And2, so 22.5 is false while
	 * 21.13 is true. For 21.12 the third part must be at least 15, and a missing third part gives
	 * false.
	 */
	public static boolean isServerVersionAbove21And12And15() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 21) {
				buildVer = isServerVersionAbove22And12And2();
			} else if (majorVersion == 21) {
				int minorVersion = Integer.parseInt(indivVer[1]);
				if (minorVersion > 12) {
					buildVer = true;
				} else if (minorVersion == 12) {
					if (indivVer.length > 2) {
						int patchVersion = Integer.parseInt(indivVer[2]);
						if (patchVersion >= 15) {
							buildVer = true;
						}
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Above major 21 the result comes from isServerVersionAbove22And7, so 22.6 is false and 22.7
	 * or 23.0 is true. On major 21 it needs 21.12.20 or anything from 21.13 on.
	 */
	public static boolean isServerVersionAbove21And12And20() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 21) {
				buildVer = isServerVersionAbove22And7();
			} else if (majorVersion == 21) {
				int minorVersion = Integer.parseInt(indivVer[1]);
				if (minorVersion > 12) {
					buildVer = true;
				} else if (minorVersion == 12) {
					if (indivVer.length > 2) {
						int patchVersion = Integer.parseInt(indivVer[2]);
						if (patchVersion >= 20) {
							buildVer = true;
						}
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * An empty version gives false. With major 22, the second part must be present and at least 7.
	 */
	public static boolean isServerVersionAbove22And7() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 22) {
				buildVer = true;
			} else if (majorVersion == 22) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 7) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Same pattern with the threshold 23.7.
	 */
	public static boolean isServerVersionAbove23And7() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 23) {
				buildVer = true;
			} else if (majorVersion == 23) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 7) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Same pattern with the threshold 24.4.
	 */
	public static boolean isServerVersionAbove24And4() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 24) {
				buildVer = true;
			} else if (majorVersion == 24) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 4) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Same pattern with the threshold 23.4.
	 */
	public static boolean isServerVersionAbove23And4() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 23) {
				buildVer = true;
			} else if (majorVersion == 23) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 4) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Threshold 23.2. isServerVersionAbove22And12And2 uses it for majors above 22, so 23.0 and
	 * 23.1 answer false there.
	 */
	public static boolean isServerVersionAbove23And2() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 23) {
				buildVer = true;
			} else if (majorVersion == 23) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 2) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Threshold 23.10. The minor part is compared as a number, so 23.9 is false and 23.10 is true
	 * even though "10" sorts before "9" as text.
	 */
	public static boolean isServerVersionAbove23And10() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 23) {
				buildVer = true;
			} else if (majorVersion == 23) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 10) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * True from 22.5 on. Unlike the guarded checks, it parses the first part without testing for
	 * an empty version.
	 */
	public static boolean isServerVersionAbove22And5() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if (majorVersion > 22) {
			buildVer = true;
		} else if (majorVersion == 22) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if (minorVersion >= 5) {
				buildVer = true;
			}
		}
		return buildVer;
	}

	/**
	 * Above major 22 it defers to isServerVersionAbove23And2. On 22 it is true from 22.12.2 or
	 * from 22.13 on; 22.12 with no third part is false.
	 */
	public static boolean isServerVersionAbove22And12And2() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if (majorVersion > 22) {
			buildVer = isServerVersionAbove23And2();
		} else if (majorVersion == 22) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if (minorVersion > 12) {
				buildVer = true;
			} else if (minorVersion == 12) {
				if (indivVer.length > 2) {
					int patchVersion = Integer.parseInt(indivVer[2]);
					if (patchVersion >= 2) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}

	/**
	 * Above major 22 it defers to isServerVersionAbove22And7, which is true for every major above
	 * 22. On 22 it needs 22.12.10 or anything from 22.13 on.
	 */
	public static boolean isServerVersionAbove22And12And10() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 22) {
				buildVer = isServerVersionAbove22And7();
			} else if (majorVersion == 22) {
				int minorVersion = Integer.parseInt(indivVer[1]);
				if (minorVersion > 12) {
					buildVer = true;
				} else if (minorVersion == 12) {
					if (indivVer.length > 2) {
						int patchVersion = Integer.parseInt(indivVer[2]);
						if (patchVersion >= 10) {
							buildVer = true;
						}
					}
				}
			}
		}
		return buildVer;
	}


	/**
	 * Threshold 22.11, with the same empty-part guards as isServerVersionAbove22And7.
	 */
	public static boolean isServerVersionAbove22And11() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		if(indivVer.length > 0 && !indivVer[0].equals("")) {
			int majorVersion = Integer.parseInt(indivVer[0]);
			if (majorVersion > 22) {
				buildVer = true;
			} else if (majorVersion == 22) {
				if (!indivVer[1].equals("")) {
					int minorVersion = Integer.parseInt(indivVer[1]);
					if (minorVersion >= 11) {
						buildVer = true;
					}
				}
			}
		}
		return buildVer;
	}


	public static boolean isServerVersionAbove20And12And2And5() {
		boolean buildVer = false;
		String indivVer[] = getServerVersion().split("\\.");
		int majorVersion = Integer.parseInt(indivVer[0]);
		if (majorVersion > 20) {
			buildVer = isServerVersionAbove21And12And15();
		} else if (majorVersion == 20) {
			int minorVersion = Integer.parseInt(indivVer[1]);
			if (minorVersion > 12) {
				buildVer = true;
			} else if (minorVersion == 12) {
				if (indivVer.length > 2) {
					int patchVersion = Integer.parseInt(indivVer[2]);
					if (patchVersion > 2) {
						if (patchVersion >= 20) {
							buildVer = true;
						}
					} else if (patchVersion == 2 && indivVer.length > 3) {
						int minorPatchVersion = Integer.parseInt(indivVer[3]);
						if (minorPatchVersion >= 5) {
							buildVer = true;
						}
					}
				}
			}
		}
		return buildVer;
	}
}
