package app.core.common.cloud.aws;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Builds the TransferUtility that moves the app's pictures to and from its S3 bucket. The S3
 * endpoint (scheme://host[:port]) is read from the system property "infi.s3"; objects are
 * addressed path-style, as endpoint/bucket/key.
 */
public class S3TransferHelper {

    public static final String BUCKET = "infi-media";

    public static String getEndpoint() {
        // With the property unset, requests go to the public S3 endpoint.
        return System.getProperty("infi.s3", "https://s3.amazonaws.com");
    }

    public TransferUtility getTransferUtility(Context context) {
        // Anonymous credentials mean requests are sent unsigned. The endpoint set next replaces
        // the region's host.
        AmazonS3Client s3Client = new AmazonS3Client(new AnonymousAWSCredentials(), Region.getRegion(Regions.US_EAST_1));
        s3Client.setEndpoint(getEndpoint());
        // Path-style keeps the bucket out of the host name, so a plain host:port endpoint works.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // The application context keeps the utility from holding an activity. Transfers that give
        // no bucket use BUCKET.
        return TransferUtility.builder()
                .s3Client(s3Client)
                .context(context.getApplicationContext())
                .defaultBucket(BUCKET)
                .build();
    }
}
