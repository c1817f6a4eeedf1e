/*
 * Request whose response bytes are decoded into a Bitmap, which is then kept for getBitmap.
 */
package com.zenretec.ads.implementation.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenretec.ads.exceptions.ImageDecodingException;

public class ServerImageRequest extends ServerRequest {

    private Bitmap bitmap;
    
    public ServerImageRequest(PAAdServerAPIManager manager, String baseURL) {
        super(manager, baseURL);
    }
    
    @Override
    protected void onResponseReceived(byte[] responseData) throws Exception {
        bitmap = decodeBitmap(responseData);
    }
    
    private Bitmap decodeBitmap(byte[] rawData) throws ImageDecodingException {

        Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0,
                rawData.length);
        
        // BitmapFactory returns null for bytes it cannot decode. That null is turned into
        // ImageDecodingException, so the failure propagates out of onResponseReceived and the
        // stored bitmap is not replaced.
        if (bitmap == null) {
            throw new ImageDecodingException("Unable to decode image from byte array");
        }

        return bitmap;
    }
    
    /**
     * Null until a response has been decoded successfully.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
