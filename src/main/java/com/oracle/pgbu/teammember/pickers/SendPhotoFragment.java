/*
 * Shows a dialog with gallery, photo, audio and video buttons, and takes each choice through a
 * runtime-permission check, an outside capture or pick activity, and then a hand-off to an edit or
 * upload activity. Each button sets fileName and then calls a method that either requests the
 * missing permissions or opens its target directly. onRequestPermissionsResult re-checks the
 * permissions and resumes the same target. Camera, video and gallery results return to
 * onActivityResult, which forwards the media URI, the task and the send flag to EditPhotoActivity
 * or VideoUploadActivity and dismisses the dialog; audio goes straight to AudioUploadActivity. On
 * API 33 and up the write-storage permission is never checked, and the audio and video flows ask
 * for the three read-media permissions instead.
 */
package com.oracle.pgbu.teammember.pickers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.activities.AudioUploadActivity;
import com.oracle.pgbu.teammember.activities.EditPhotoActivity;
import com.oracle.pgbu.teammember.activities.VideoUploadActivity;
import com.oracle.pgbu.teammember.model.BaseTask;

/**
 * This Class is responsible for displaying the options to send a photo. Options are
 * 1. choose photo from gallery
 * 2. take photo
 * 3. Record audio
 * 4. record video
 */
public class SendPhotoFragment extends DialogFragment {

    /**
     * Request codes 0 to 3 tag permission requests so onRequestPermissionsResult can resume the
     * gallery, photo, video or audio flow that asked for them.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_GALLERY = 0;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 1;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_VIDEO = 2;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_AUDIO = 3;
    /**
     * Key for reading the task from the arguments; every bundle forwarded to the next activity
     * also stores the task under this key.
     */
    private static final String TASK_FLAG = "task";
    /**
     * Key for the send flag, read from the arguments in onCreateDialog and forwarded the same way
     * as the task.
     */
    private static final String IS_SEND_FLAG = "is_send";
    private View mParentView;
    /**
     * Application context set in onCreateDialog; openCamera inserts into MediaStore through it, so
     * the dialog must have been created before the camera path runs.
     */
    Context context;
    private OnEmailPhoto emailPhoto;
    /**
     * Set by the last button press to the current milliseconds plus .jpg, .3gp or .mp4, and kept
     * across recreation through the saved state.
     */
    private String fileName;
    /**
     * MediaStore row created by openCamera for the camera to write into; onActivityResult reads it
     * back when request 10002 returns.
     */
    private Uri capturedImageURI;
    private BaseTask mTask;
    /**
     * Send flag from the arguments, passed on unchanged to each target activity.
     */
    private Boolean isSendFalg;
    int titleId;

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. Returns null when the query gives no cursor or no rows, and the finally block closes
     * the cursor on every exit, including exceptions.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
            // expose the DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The fragment's own requestPermissions delivers the result to this fragment's
     * onRequestPermissionsResult. The ActivityCompat call targets the host activity instead.
     */
    private void grantPermissions(int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
        }
    }

    private boolean isImageUri(Uri editUri) {
        String path = getRealPathFromURI(getActivity(), editUri);
        if (path != null) {
            if (path.contains("image") || path.contains("/Pictures") || path.endsWith(".bmp") ||
                    path.endsWith(".jpg") || path.endsWith(".png")) {
                return true;
            }
        }
        String type = editUri.toString();
        if (type.contains("image")) {
            return true;
        }
        return false;
    }

    /**
     * Audio needs no capture result here: it opens AudioUploadActivity with the task, the send
     * flag and the .3gp fileName, then closes the dialog.
     */
    private void openAudioPlayer() {
        Intent sendImageIntent = new Intent(getActivity(), AudioUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TASK_FLAG, this.mTask);
        bundle.putBoolean(IS_SEND_FLAG, isSendFalg);
        bundle.putString("fileName", fileName);
        sendImageIntent.putExtras(bundle);
        getActivity().startActivity(sendImageIntent);
        SendPhotoFragment.this.dismiss();
    }

    /**
     * Creates an empty MediaStore image row titled with fileName and passes its URI as
     * EXTRA_OUTPUT so the camera writes into it. The URI is kept in capturedImageURI because the
     * 10002 branch of onActivityResult reads the field, not the result intent.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        capturedImageURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
        startActivityForResult(cameraIntent, 10002);
    }

    /**
     * If no installed activity handles video capture, nothing is started and the dialog stays
     * open.
     */
    private void openVideoCamera() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); //pass 0 for low quality.
        if (videoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(videoIntent, 10003);
        }
    }

    /**
     * The picked item returns under request code 10001, where isImageUri decides between the photo
     * editor and the video uploader.
     */
    private void pickImageOrVideo() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/* video/*");
        startActivityForResult(pickPhoto, 10001);
    }

    /**
     * On API 33 and up the picker opens with no permission check. Below that, write-storage is
     * checked first, and when it is missing the pick resumes from onRequestPermissionsResult under
     * the gallery code.
     */
    public void choosePhotoFromGallery() {
        int vTask = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SendPhotoFragment.this.pickImageOrVideo();

        } else {
            vTask = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (vTask != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS_GALLERY);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS_GALLERY);

                }
            } else {
                SendPhotoFragment.this.pickImageOrVideo();
            }
        }
    }

    /**
     * Requests only what is missing among write-storage and camera, always under the camera
     * request code, and opens the camera only when both are held. On API 33 and up vStorage stays
     * granted, so only the third branch or the final else can run. For example, with the camera
     * denied there, only CAMERA is requested.
     */
    public void clickPhoto() {
        int vCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int vStorage = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            vStorage =
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (vStorage != PackageManager.PERMISSION_GRANTED && vCam != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_CAMERA,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA);
            }
        } else if (vStorage != PackageManager.PERMISSION_GRANTED && vCam == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_CAMERA,
                               Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        } else if (vStorage == PackageManager.PERMISSION_GRANTED && vCam != PackageManager.PERMISSION_GRANTED) {
            grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_CAMERA,
                           Manifest.permission.CAMERA);
        } else {
            SendPhotoFragment.this.openCamera();
        }
    }

    /**
     * Restores the name and target URI of a capture in progress. The camera app can run while this
     * fragment is recreated, and onActivityResult still needs both values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
            capturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
        }
    }

    /**
     * Saves the two fields that onCreate restores; the task and the send flag come back from the
     * arguments instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
        outState.putParcelable("capturedImageURI", capturedImageURI);
    }

    /**
     * Handles only OK results for request codes 10001, 10002 and 10003; any other code or result
     * does nothing beyond the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            Intent sendImageIntent = new Intent(getActivity(), EditPhotoActivity.class);
            // The photo location comes from the row inserted in openCamera, not from the returned
            // intent.
            sendImageIntent.setData(capturedImageURI);
            Bundle bundle = new Bundle();
            bundle.putSerializable(TASK_FLAG, this.mTask);
            bundle.putBoolean(IS_SEND_FLAG, isSendFalg);
            bundle.putString("fileName", fileName);
            sendImageIntent.putExtras(bundle);
            // Started from the activity, so the 13004 result goes to the host activity rather than
            // to this dialog, which is dismissed right after.
            getActivity().startActivityForResult(sendImageIntent, 13004);
            SendPhotoFragment.this.dismiss();
        } else if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            Intent sendVideoIntent = new Intent(getActivity(), VideoUploadActivity.class);
            // The recorded video's URI is taken from the returned intent.
            sendVideoIntent.setData(data.getData());

			Bundle bundle = new Bundle();
			bundle.putSerializable(TASK_FLAG, this.mTask);
			bundle.putBoolean(IS_SEND_FLAG, isSendFalg);
			bundle.putString("fileName",fileName);
			sendVideoIntent.putExtras(bundle);
			getActivity().startActivityForResult(sendVideoIntent, 13004);
			SendPhotoFragment.this.dismiss();
		} else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			// Gallery picks can be images or videos, so the URI is classified before choosing the
			// target activity.
			if (isImageUri(data.getData())) {
				Intent sendImageIntent = new Intent(getActivity(), EditPhotoActivity.class);
				sendImageIntent.setData(data.getData());
				Bundle bundle = new Bundle();
				bundle.putSerializable(TASK_FLAG, this.mTask);
				bundle.putBoolean(IS_SEND_FLAG, isSendFalg);
				// This bundle carries no fileName, unlike the camera and video bundles.
				sendImageIntent.putExtras(bundle);
				getActivity().startActivityForResult(sendImageIntent, 13004);
                SendPhotoFragment.this.dismiss();
			}
			else {
				Intent sendVideoIntent = new Intent(getActivity(), VideoUploadActivity.class);
				sendVideoIntent.setData(data.getData());
				Bundle bundle = new Bundle();
                bundle.putSerializable(TASK_FLAG, this.mTask);
                bundle.putBoolean(IS_SEND_FLAG, isSendFalg);
                sendVideoIntent.putExtras(bundle);
                // A picked video goes to the uploader without a result request.
                getActivity().startActivity(sendVideoIntent);
                SendPhotoFragment.this.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires arguments that hold the send flag and the task. It wires each button to its flow
     * and sizes the window after create(), once getWindow() has a window to return.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        context = getActivity().getApplicationContext();
        // The theme is applied to the application context, which also provides the inflater below.
        context.setTheme(R.style.ActionBarThemeLight);
        this.isSendFalg = bundle.getBoolean(IS_SEND_FLAG);
        mTask = (BaseTask) bundle.getSerializable(TASK_FLAG);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because builder.setView attaches it to the dialog.
        mParentView = inflater.inflate(R.layout.send_photo_dialog, null);
        mParentView.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoFromGallery();
            }
        });

        mParentView.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileName is set before the permission check so it is already in place whether
                // the camera opens now or after the permission result.
                SendPhotoFragment.this.fileName = System.currentTimeMillis() + ".jpg";
                clickPhoto();
            }
        });

        mParentView.findViewById(R.id.btn_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPhotoFragment.this.fileName = System.currentTimeMillis() + ".3gp";
                recordAudio();
            }
        });

        mParentView.findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPhotoFragment.this.fileName = System.currentTimeMillis() + ".mp4";
                recordVideo();
            }
        });


        builder.setView(mParentView);
        Dialog dialog = builder.create();

        // Stretches the dialog to full width while its height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Resumes the flow whose request code came back. The gallery branch trusts grantResults and
     * needs exactly one entry, granted. The other three ignore grantResults and re-read the
     * current permission state, so each flow opens only when everything it checks is held, and
     * otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_GALLERY) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SendPhotoFragment.this.pickImageOrVideo();
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_CAMERA) {
            int vStorage = PackageManager.PERMISSION_GRANTED;
            int vCam = PackageManager.PERMISSION_GRANTED;
            // On API 33 and up, the camera opens only when the camera permission is held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            } else {
                vStorage = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                vCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            }
            if (vStorage == PackageManager.PERMISSION_GRANTED && vCam == PackageManager.PERMISSION_GRANTED) {
                SendPhotoFragment.this.openCamera();
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_VIDEO) {
            int vCam;
            int vStorage = PackageManager.PERMISSION_GRANTED;
            int vAudio = PackageManager.PERMISSION_GRANTED;


            vCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

            // On API 33 and up, a missing read-media permission marks both storage and audio
            // denied. RECORD_AUDIO is not re-read on this branch, so only the camera and the three
            // read-media permissions decide the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
                ) {
                    vStorage = PackageManager.PERMISSION_DENIED;
                    vAudio = PackageManager.PERMISSION_DENIED;
                }
            } else {
                vStorage = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                vAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                vCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            }
            if (vStorage == PackageManager.PERMISSION_GRANTED && vCam == PackageManager.PERMISSION_GRANTED &&
                    vAudio == PackageManager.PERMISSION_GRANTED) {
                SendPhotoFragment.this.openVideoCamera();
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_AUDIO) {
            int vStorage = PackageManager.PERMISSION_GRANTED;
            int vAudio = PackageManager.PERMISSION_GRANTED;
            // On API 33 and up, audio needs RECORD_AUDIO plus all three read-media permissions.
            // For example, RECORD_AUDIO granted but READ_MEDIA_VIDEO denied sets both flags to
            // denied, and the audio screen does not open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
                ) {
                    vStorage = PackageManager.PERMISSION_DENIED;
                    vAudio = PackageManager.PERMISSION_DENIED;
                }
            } else {
                vStorage = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                vAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
            }
            if (vStorage == PackageManager.PERMISSION_GRANTED &&
                    vAudio == PackageManager.PERMISSION_GRANTED) {
                SendPhotoFragment.this.openAudioPlayer();
            }
        }
    }
    /**
     * Follows the same pattern as clickPhoto for write-storage and record-audio. On API 33 and up
     * vStorage stays granted, so a missing RECORD_AUDIO leads to the second branch, which also
     * asks for the three read-media permissions that the audio result handler checks.
     */
    public void recordAudio() {
        int vAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int vStorage = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            vStorage = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            vAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        }
        if (vStorage != PackageManager.PERMISSION_GRANTED && vAudio != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.RECORD_AUDIO);
            } else {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO);
            }
        } else if (vStorage == PackageManager.PERMISSION_GRANTED && vAudio != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.RECORD_AUDIO);
            } else {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_AUDIO,
                        Manifest.permission.RECORD_AUDIO);
            }
        } else if (vStorage != PackageManager.PERMISSION_GRANTED && vAudio == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            SendPhotoFragment.this.openAudioPlayer();
        }
    }
	/**
	 * The seven branches before the else cover every state of storage, audio and camera with at
	 * least one denied, and each requests exactly the missing ones. On API 33 and up storage
	 * counts as granted and each request also carries the three read-media permissions. For
	 * example, below 33 with storage and camera granted but audio denied, the sixth branch asks
	 * only for RECORD_AUDIO.
	 */
	public void recordVideo() {
		int vCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
		int vAudio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
		int vStorage = PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			vStorage = ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (vStorage != PackageManager.PERMISSION_GRANTED && vCam != PackageManager.PERMISSION_GRANTED &&
				vAudio != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
			} else {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO);
			}
		} else if (vStorage == PackageManager.PERMISSION_GRANTED && vAudio != PackageManager.PERMISSION_GRANTED &&
				vCam != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
			} else {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
			}
		} else if (vStorage != PackageManager.PERMISSION_GRANTED && vAudio == PackageManager.PERMISSION_GRANTED &&
				vCam != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.CAMERA);
			} else {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
			}
		} else if (vStorage != PackageManager.PERMISSION_GRANTED && vAudio != PackageManager.PERMISSION_GRANTED &&
				vCam == PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.RECORD_AUDIO);
			} else {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
			}
		} else if (vStorage != PackageManager.PERMISSION_GRANTED && vAudio == PackageManager.PERMISSION_GRANTED &&
				vCam == PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		} else if (vStorage == PackageManager.PERMISSION_GRANTED && vAudio != PackageManager.PERMISSION_GRANTED &&
				vCam == PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.RECORD_AUDIO);
			} else {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.RECORD_AUDIO);
			}
		} else if (vStorage == PackageManager.PERMISSION_GRANTED && vAudio == PackageManager.PERMISSION_GRANTED &&
				vCam != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.CAMERA);
			} else {
				grantPermissions(REQUEST_CODE_ASK_PERMISSIONS_VIDEO,
						Manifest.permission.CAMERA);
			}
		} else {
			SendPhotoFragment.this.openVideoCamera();
		}
	}

    public void setEmailPhoto(OnEmailPhoto emailPhoto) {
        this.emailPhoto = emailPhoto;
    }

    /**
     * Callback shape for a receiver of a photo Uri; setEmailPhoto stores the implementation in
     * emailPhoto.
     */
    public interface OnEmailPhoto {
        void emailPhoto(Uri uri);
    }
}
