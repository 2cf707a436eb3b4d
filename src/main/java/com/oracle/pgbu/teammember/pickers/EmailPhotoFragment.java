package com.oracle.pgbu.teammember.pickers;

/**
 * The "Send photo" dialog of the task screen: the same choices as SendPhotoFragment (gallery,
 * photo, audio, video). The caller's arguments carry "is_send" true, so the photo editor and
 * the audio and video screens that it opens e-mail the result instead of uploading it.
 */
public class EmailPhotoFragment extends SendPhotoFragment {
}
