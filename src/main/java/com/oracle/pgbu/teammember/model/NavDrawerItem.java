package com.oracle.pgbu.teammember.model;

/**
 * One entry of the navigation drawer: its title and the icons shown when it is and is not the
 * current page.
 */
public class NavDrawerItem {
	private String title;
	private int icon;
	private int selectedIcon;

	public NavDrawerItem(String title, int icon, int selectedIcon){
		this.title = title;
		this.icon = icon;
		this.selectedIcon = selectedIcon;
	}

	public String getTitle(){
		return title;
	}

	public int getIcon(){
		return icon;
	}

	public int getselectedIcon(){
		return selectedIcon;
	}
}
