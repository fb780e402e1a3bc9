package pro.userx.server.model.response;

/** A server reply: its status, an error code when it failed, and its data. */
public class BaseApiResponse<T> {
    public Status status;
    public ErrorCode errorCode;
    public T data;

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
