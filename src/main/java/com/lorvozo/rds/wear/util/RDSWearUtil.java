package com.lorvozo.rds.wear.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;

/**
 * Watch-side helpers for the Wearable Data Layer.
 */
public class RDSWearUtil {

    private static final String TAG = "RDSWearUtil";

    /**
     * Reads the asset through the Data Layer and decodes it. It blocks, so it must not run on the
     * main thread. Returns null if the asset cannot be read or decoded.
     */
    public static Bitmap loadBitmapFromAssetBlocking(Context context, Asset asset) {
        try {
            DataClient.GetFdForAssetResponse response = Tasks.await(Wearable.getDataClient(context).getFdForAsset(asset));
            InputStream assetInputStream = response.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
            assetInputStream.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "loadBitmapFromAssetBlocking " + e.getMessage());
            return null;
        }
    }
}
