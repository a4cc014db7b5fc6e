/*
 * Screens a bitmap for sexual content with the Amazon Rekognition moderation API and reports a
 * verdict through a callback. detectModerationLabels encodes the bitmap as JPEG bytes, builds a
 * request and hands it to DetectModerationLabelTask. That task calls the service off the main
 * thread and applies the label thresholds in isNudityDetected when the result returns. A single
 * static client, built from Cognito credentials on first use, is shared by every call. With a
 * non-null callback and a successful encode, callers get onStart before the request and then one
 * onResult call.
 */
package com.pelvolia.xdate.Utils.photo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.DetectModerationLabelsRequest;
import com.amazonaws.services.rekognition.model.DetectModerationLabelsResult;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.ModerationLabel;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class AmazonRekognitionServiceHelper
{
    private final static String TAG = "Rekognition";
    /**
     * Created lazily by the first detectModerationLabels call and reused by every later task;
     * doInBackground reads it without a null check, so it must be set before a task runs.
     */
    private static AmazonRekognitionClient rekognitionClient;

    /**
     * onStart runs on the main thread before the service call; onResult gets sfw=false with a
     * string resource when a threshold rule matches, otherwise sfw=true and 0.
     */
    public interface DetectModerationLabelCallBack
    {
        void onResult(boolean sfw, int errorMessageRes);
        void onStart();
    }

    public static void detectModerationLabels(Bitmap image, final DetectModerationLabelCallBack callBack)
    {
        if(rekognitionClient == null)
            initAmazonRekognitionClient();

        Image imageRekognition = new Image();

        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps the JPEG as close to the bitmap as possible; ByteBuffer.wrap
            // shares the byte array rather than copying it.
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            imageRekognition.withBytes(buffer);
        }
        catch (Exception e)
        {
            // On an encoding failure neither onStart nor onResult is called; the user only sees a
            // toast, so a caller waiting on the callback hears nothing.
            Log.e(TAG, "detect moderation failed", e);
            ToastUtil.showLong("Can not load image file");
            return;
        }

        // The service leaves out labels scored below 60, so the 85 and 90 thresholds in
        // isNudityDetected only ever see labels above that floor.
        DetectModerationLabelsRequest request = new DetectModerationLabelsRequest()
                .withImage(imageRekognition)
                .withMinConfidence(60F);

        new DetectModerationLabelTask(callBack).execute(request);
    }

    private static void initAmazonRekognitionClient()
    {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                MyApplication.getContext(),
                "YOUR_IDENTITY_POOL_ID", // Identity pool ID
                Regions.US_WEST_2 // Region
        );

        rekognitionClient = new AmazonRekognitionClient(credentialsProvider);
    }

    private static class DetectModerationLabelTask extends AsyncTask<DetectModerationLabelsRequest, Void, DetectModerationLabelsResult>
    {
        private DetectModerationLabelCallBack callBack;

        public DetectModerationLabelTask(DetectModerationLabelCallBack callBack)
        {
            this.callBack = callBack;
        }

        @Override
        protected DetectModerationLabelsResult doInBackground(DetectModerationLabelsRequest... detectModerationLabelsRequests)
        {
            // Only the first request is sent and any others are ignored; an empty call or a thrown
            // exception yields null.
            if (detectModerationLabelsRequests.length > 0)
            {
                DetectModerationLabelsRequest request = detectModerationLabelsRequests[0];
                try
                {
                    DetectModerationLabelsResult result = rekognitionClient.detectModerationLabels(request);
                    return result;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Call AWS Rekognition service failed", e);
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            if (callBack != null)
                callBack.onStart();
        }

        @Override
        protected void onPostExecute(DetectModerationLabelsResult result)
        {
            // A null result, from a failed or empty call, is only logged and then falls through to
            // the acceptable verdict below.
            if (result == null)
                Log.i(TAG, "No result");
            else
            {
                if (isNudityDetected(result.getModerationLabels()))
                {
                    if (callBack != null)
                    {
                        callBack.onResult(false, R.string.nudity_image_detected);
                        return;
                    }
                }
            }

            // Reached when no rule matched or the service gave no result, so a failed call also
            // reports sfw=true with no message.
            if (callBack != null)
            {
                Log.i(TAG, "No bad content detected");
                callBack.onResult(true, 0);
            }
        }

        /**
         * Flags the image when any label naming Nudity scores above 90, or when Suggestive scores
         * above 85 together with either Revealing Clothes or Female Swimwear Or Underwear above
         * 85. For example, Suggestive 88 with Revealing Clothes 86 returns true, while Suggestive
         * 88 with Revealing Clothes 85 returns false because the comparisons are strict.
         */
        private boolean isNudityDetected(List<ModerationLabel> moderationLabels)
        {
            boolean nudityFound = false;
            for (ModerationLabel label : moderationLabels)
            {
                // contains matches substrings, so any label whose name includes Nudity counts, and
                // the first match ends the check.
                if (label.getName().contains("Nudity") && label.getConfidence() > 90)
                {
                    Log.i(TAG, "Nudity detected");
                    return true;
                }
            }

            //If "Suggestive" and "Revealing Clothes" are both confident enough, we classify it as nudity.
            boolean Suggestive = false;
            boolean RevealingClothes = false;
            for (ModerationLabel label : moderationLabels)
            {
                if (label.getName().contains("Suggestive") && label.getConfidence() > 85)
                    Suggestive = true;
                if (label.getName().contains("Revealing Clothes") && label.getConfidence() > 85)
                {
                    Log.i(TAG, "Revealing Clothes detected");
                    RevealingClothes = true;
                }
            }
            if (Suggestive && RevealingClothes)
                return true;

            //If "Suggestive" and "Female Swimwear Or Underwear" are both confident enough, we classify it as nudity.
            Suggestive = false;
            boolean FSOU = false;
            for (ModerationLabel label : moderationLabels)
            {
                if (label.getName().contains("Suggestive") && label.getConfidence() > 85)
                    Suggestive = true;
                if (label.getName().contains("Female Swimwear Or Underwear") && label.getConfidence() > 85)
                {
                    Log.i(TAG, "Female Swimwear Or Underwear detected");
                    FSOU = true;
                }
            }
            if (Suggestive && FSOU)
                return true;

            return nudityFound;
        }
    }
}
