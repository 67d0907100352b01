/*
 * Connects the watch app to the phone through the Wearable Data Layer: it sends action messages to
 * one phone node and turns incoming update messages and image data items into listener callbacks.
 * One shared instance holds the context, the listener, the class that update payloads are parsed
 * into, and the node found by the last refresh. refreshData looks that node up and sends the
 * open-app request; until a lookup finds a node, every sendMessage reports a connection error
 * instead of sending. Images are searched for among stored data items first and asked of the phone
 * only on a miss, then decoded on a worker thread and handed to the listener on the main thread.
 */
package com.lorvozo.rds.wear.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solterix.rds.library.model.RDSWearImageRequestDTO;
import com.solterix.rds.library.model.SingleAudioDTO;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RDSWearToMobileManager implements DataClient.OnDataChangedListener,
        MessageClient.OnMessageReceivedListener,
        CapabilityClient.OnCapabilityChangedListener {
    
    private static final String TAG = "RDSWearToMobileManager";

    /**
     * Message paths for the phone; of these, only RDS_UPDATEDATA_ACTION is matched on incoming
     * messages, and the rest are sent.
     */
    public static final String RDS_OPENAPP_ACTION = "/rds_openapp_action";
    public static final String RDS_UPDATEDATA_ACTION = "/rds_updatedata_action";
    public static final String RDS_REQUESTIMAGE_ACTION = "/rds_requestimage_action";
    public static final String RDS_FAVOURITE_ACTION = "/rds_favourite_action";
    public static final String RDS_PLAYPAUSE_ACTION = "/rds_playpause_action";
    public static final String RDS_SINGLEAUDIO_PLAY_ACTION = "/rds_singleaudio_play_action";
    public static final String RDS_SINGLEAUDIO_STOP_ACTION = "/rds_singleaudio_stop_action";

    private static RDSWearToMobileManager mInstance;
    private Context mContext;
    private Node mNode;
    private RDSWearManagerListener mListener;

    /**
     * Type that Gson builds from each update payload; the listener receives an object of this
     * class.
     */
    private Class mDataUpdateClass;
    /**
     * Number of connect calls not yet matched by disconnect; the Wearable listeners are registered
     * while it is above zero.
     */
    private int mConnections;

    public interface RDSWearManagerListener {
        public void onRDSWearManagerUpdate(Object data);
        public void onRDSWearManagerBitmap(Bitmap bitmap, String bitmapId);
        public void onRDSWearManagerConnectionError();
    }

    private RDSWearToMobileManager(Context context, RDSWearManagerListener listener, Class dataUpdateClass) {
        mContext = context;
        mListener = listener;
        mDataUpdateClass = dataUpdateClass;
    }

    /**
     * Only the first call builds the instance, so later calls get it back and their context,
     * listener and class are ignored; setListener is the way to swap the listener afterwards.
     */
    public static RDSWearToMobileManager getRDSWearManager(Context context, RDSWearManagerListener listener, Class dataUpdateClass) {
        if (mInstance == null) {
            mInstance = new RDSWearToMobileManager(context, listener, dataUpdateClass);
            Log.d(TAG, "init");
        }
        return mInstance;
    }

    /**
     * Registers for data, message and reachable-capability events. Pair it with disconnect, or the
     * instance stays registered with the Wearable clients. Calls are counted: the listeners stay
     * registered until every screen that connected has disconnected.
     */
    public void connect() {
        Log.d(TAG, "connect");
        // Post-increment: the first call sees 0, registers and leaves the count at 1; a second
        // call sees 1 and only counts.
        if (mConnections++ > 0) {
            return;
        }
        Wearable.getDataClient(mContext).addListener(this);
        Wearable.getMessageClient(mContext).addListener(this);
        Wearable.getCapabilityClient(mContext).addListener(this, Uri.parse("wear://"), CapabilityClient.FILTER_REACHABLE);
    }
    public void refreshData() {
        Log.d(TAG, "refreshData");
        sendOpenAppMessage();
    }
    public void disconnect() {
        Log.d(TAG, "disconnect");
        // Pre-decrement: with two connections the count drops to 1 and the call returns; the call
        // that brings it to 0 removes all three listeners.
        if (--mConnections > 0) {
            return;
        }
        Wearable.getDataClient(mContext).removeListener(this);
        Wearable.getMessageClient(mContext).removeListener(this);
        Wearable.getCapabilityClient(mContext).removeListener(this);
    }

    /**
     * A local match is decoded at once; otherwise the phone is messaged, and an image it later
     * stores as a data item under an images path is handled by onDataChanged.
     */
    public void requestImage(RDSWearImageRequestDTO dto) {
        if (dto != null && dto.getImageId() != null) {
            Log.d(TAG, "requestImageFromAsset " + dto.getImageId());
            getBitmapFromAsset(dto.getImageId(), new RDSWearManagerGetBitmapFromAssetListener() {
                @Override
                public void onGetBitmapFromAssetResult(Asset asset) {
                    if (asset == null) {
                        Log.d(TAG, "requestImage " + dto.getImageId() + " asset not found... send message to phone");
                        // If packing fails, data is null and the request still goes out with no
                        // payload.
                        byte[] data = packImageRequestForWear(dto);
                        sendMessage(RDS_REQUESTIMAGE_ACTION, data);
                    } else {
                        Log.d(TAG, "requestImage found image " + dto.getImageId());
                        extractBitmapFromAsset(asset, dto.getImageId());
                    }
                }
            });
        } else {
            Log.e(TAG, "requestImageFromAsset dto input error");
        }
    }

    /**
     * A null dto sends nothing and reports no error.
     */
    public void requestSingleAudio(SingleAudioDTO dto) {
        if (dto != null) {
            byte[] data = packSingleAudioForWear(dto);
            sendMessage(RDS_SINGLEAUDIO_PLAY_ACTION, data);
        }
    }

    /**
     * getBytes uses the platform default charset, UTF-8 on Android, the same one new String uses
     * when update payloads are read back in onMessageReceived.
     */
    private byte[] packImageRequestForWear(RDSWearImageRequestDTO dto) {
        byte[] result = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(dto);
            result = json.getBytes();
        } catch (Exception e) {
            Log.e(TAG, "packRequestImageForWear " +e.getMessage());
            result = null;
        }
        return result;
    }

    public byte[] packSingleAudioForWear(SingleAudioDTO dto) {
        byte[] result = null;
        try {
            dto.setObjId(dto.getObjId());
            dto.setObjUrl(dto.getObjUrl());
            Gson gson = new Gson();
            String json = gson.toJson(dto);
            result = json.getBytes();
        } catch (Exception e) {
            Log.e(TAG, "packSingleAudioForWear " + e.getMessage());
            result = null;
        }
        return result;
    }

    public void setListener(RDSWearManagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "onDataChanged ");
        for (DataEvent event : dataEvents) {
            // Deleted items are ignored; only changed ones can carry an image.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                // Matches the substring anywhere in the path, so both /images/42 and /x/images
                // pass.
                if (path.indexOf("/images") != -1) {
                    // The try is per event, so an item that cannot be read is skipped silently and
                    // the loop goes on with the next event.
                    try {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        Asset asset = dataMapItem.getDataMap().getAsset("image");
                        String bitmapId = dataMapItem.getDataMap().getString("bitmapId");
                        extractBitmapFromAsset(asset, bitmapId);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        // The phone came or went: look its node up again and ask it for data, as a refresh does.
        refreshData();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived " + messageEvent.getPath());
        // Every other path is only logged, and an update without a payload is dropped.
        if (messageEvent.getPath().equals(RDSWearToMobileManager.RDS_UPDATEDATA_ACTION)) {
            if (messageEvent.getData() != null) {
                try {
                    String jsonString = new String(messageEvent.getData());
                    Gson gson = new Gson();
                    // A malformed payload throws here, is logged below, and the listener is not
                    // called.
                    Object data = gson.fromJson(jsonString, mDataUpdateClass);
                    if (mListener!=null) {
                        mListener.onRDSWearManagerUpdate(data);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onMessageReceived DTO format error ");
                }
            }
        }
    }
    
    /**
     * Carries the result of the data-item search; a null asset means no stored item matched.
     */
    private interface RDSWearManagerGetBitmapFromAssetListener {
        public void onGetBitmapFromAssetResult(Asset asset);
    }


    /**
     * Looks up the connected phone's node, then sends it the open-app message. With no phone
     * connected the node is cleared, so that message ends in a connection error.
     */
    private void resolveNode() {
        Wearable.getNodeClient(mContext).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
            @Override
            public void onSuccess(List<Node> nodes) {
                // With several connected nodes, the first one in the list becomes the target.
                mNode = nodes.isEmpty() ? null : nodes.get(0);
                sendMessage(RDS_OPENAPP_ACTION, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reportConnectionError("resolveNode " + e.getMessage());
            }
        });
    }
    private void sendOpenAppMessage() {
        // The node is looked up again on every refresh, as the phone may have changed.
        resolveNode();
    }

    /**
     * Sends to the phone's node found by the last refresh. Without one, or when the phone cannot
     * be reached, the listener gets onRDSWearManagerConnectionError.
     */
    public void sendMessage(final String path, final byte[] data) {
        Log.d(TAG, "sendMessage " + path);
        if (mNode == null) {
            reportConnectionError("sendMessage " + path + " no phone node");
            return;
        }
        // Only failure is observed; a successful send triggers no callback.
        Wearable.getMessageClient(mContext).sendMessage(mNode.getId(), path, data).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reportConnectionError("sendMessage " + path + " " + e.getMessage());
            }
        });
    }

    /**
     * Every send and lookup failure funnels here, so the listener sees one kind of error whatever
     * the cause.
     */
    private void reportConnectionError(String reason) {
        Log.e(TAG, reason);
        if (mListener != null) {
            mListener.onRDSWearManagerConnectionError();
        }
    }

    /**
     * Loading the asset blocks, so it runs on a new thread. The listener is called back on the
     * main thread, where it may touch views.
     */
    private void extractBitmapFromAsset(final Asset asset, final String bitmapId) {
        Log.d(TAG, "extractBitmapFromAsset bitmapId " + bitmapId);
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = RDSWearUtil.loadBitmapFromAssetBlocking(mContext, asset);

                // mListener is read when the post runs, so a listener set meanwhile through
                // setListener is the one that gets the bitmap.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mListener != null)
                        mListener.onRDSWearManagerBitmap(bitmap, bitmapId);
                });
            }
        }).start();
    }

    /**
     * Fetches all data items, copies each into a DataMap, then searches them for imageId.
     */
    private void getBitmapFromAsset(final String imageId, final RDSWearManagerGetBitmapFromAssetListener getBitmapFromAssetListener) {
        Task<DataItemBuffer> dataItemBufferTask = Wearable.getDataClient(mContext).getDataItems();

        Task<List<DataMap>> allItems =
                dataItemBufferTask.continueWith(task -> {
                    List<DataMap> items = new ArrayList<>();
                    DataItemBuffer buffer = task.getResult();
                    for (DataItem item: buffer) {
                        items.add(DataMapItem.fromDataItem(item).getDataMap());
                    }
                    // The maps are copied out first because a released buffer's items can no
                    // longer be read; release frees the buffer's resources.
                    buffer.release();
                    return items;
                });

        // Looks up the asset whose bitmapId matches the requested image
        allItems.addOnSuccessListener(new OnSuccessListener<List<DataMap>>() {
            @Override
            public void onSuccess(List<DataMap> value) {
                Asset asset = null;
                for (DataMap dataMap: value) {
                    String bitmapId = dataMap.getString("bitmapId");
                    // The first item whose bitmapId equals imageId wins; items without a bitmapId
                    // are skipped.
                    if (bitmapId!=null && bitmapId.equals(imageId)) {
                        asset = dataMap.getAsset("image");
                        break;
                    }
                }
                // Called only when the fetch succeeds; if it fails, requestImage neither decodes
                // an image nor asks the phone.
                getBitmapFromAssetListener.onGetBitmapFromAssetResult(asset);
            }
        });
    }
}
