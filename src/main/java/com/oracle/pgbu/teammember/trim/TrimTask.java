package com.oracle.pgbu.teammember.trim;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.AsyncTask;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the clip of the first uri into an MPEG-4 file at the second uri, in the background,
 * and hands the written uri (or null when it failed) to the listener. The samples are copied as
 * they are, without decoding: with a video all its tracks, else only the audio tracks (a
 * recording becomes an .mp4 the documents can take). The callers choose no start or end, so the
 * clip is taken from its first to its last sample.
 */
public class TrimTask extends AsyncTask<Uri, Void, Uri> {

    private static final int MAX_SAMPLE_SIZE = 1024 * 1024;

    private OnItemTrim listener;
    private boolean isVideo;

    public TrimTask(Context context, OnItemTrim listener) {
        this.listener = listener;
    }

    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    protected Uri doInBackground(Uri... uris) {
        Uri source = uris[0];
        Uri destination = uris[1];
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source.getPath());
            muxer = new MediaMuxer(destination.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<Integer, Integer> trackIndexes = new LinkedHashMap<>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/") || (isVideo && mime.startsWith("video/"))) {
                    trackIndexes.put(i, muxer.addTrack(extractor.getTrackFormat(i)));
                }
            }
            if (trackIndexes.isEmpty()) {
                return null;
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // one track after the other, each from its first sample
            for (Map.Entry<Integer, Integer> track : trackIndexes.entrySet()) {
                extractor.selectTrack(track.getKey());
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    buffer.clear();
                    info.offset = 0;
                    info.size = extractor.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(track.getValue(), buffer, info);
                    if (!extractor.advance()) {
                        break;
                    }
                }
                extractor.unselectTrack(track.getKey());
            }
            muxer.stop();
            return destination;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        listener.setOnItemTrim(uri);
    }

    /**
     * Told the trimmed file's uri, or null when trimming failed.
     */
    public interface OnItemTrim {
        void setOnItemTrim(Uri uri);
    }
}
