package com.evlanex.koda.Light_Cam.DeviceList;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Hands photos and videos to other apps through the system share sheet. The URIs come from the
 * app's FileProvider, so read permission is granted with each intent.
 */
public class ExportFileClass {

    public void exportSinglePhoto(Activity activity, Uri uri) {
        exportSingleFile(activity, uri, "image/jpeg");
    }

    public void exportSingleVideo(Activity activity, Uri uri) {
        exportSingleFile(activity, uri, "video/mp4");
    }

    public void exportSingleFile(Activity activity, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public void exportMultiFiles(Activity activity, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
