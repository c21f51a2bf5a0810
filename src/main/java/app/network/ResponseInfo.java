package app.network;

/**
 * It holds the information about the response received from the server when a request was made
 */
public class ResponseInfo {
    /**
     * Numeric code kept alongside the enum status and message.
     */
    public int code;
    public BaseRequest.ResponseCode status;
    public String message;
    public ResponseInfo(int code, BaseRequest.ResponseCode status, String message) {
        this.code = code;
        this.status = status;
        this.message = message;
    }
}
