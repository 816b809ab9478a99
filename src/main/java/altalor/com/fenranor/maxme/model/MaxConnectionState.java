/*
 * Maps integer codes to connection states, e.g. 1 gives CONNECTION_RECONNECTING.
 */
package altalor.com.fenranor.maxme.model;

/**
 * 连接状态枚举
 */
public enum MaxConnectionState {
    //连接
    CONNECTION_CONNECT(0),
    //重连
    CONNECTION_RECONNECTING(1),
    //断开连接
    CONNECTION_DISCONNECT(2);

    private int value;

    private MaxConnectionState(int value){
        this.value = value;
    }

    public static MaxConnectionState getEnum(int value)
    {
        switch (value)
        {
            case 1: return CONNECTION_RECONNECTING;
            case 2: return CONNECTION_DISCONNECT;
            // 0 and any unlisted code, such as 5 or -1, read as connected rather than as an error.
            default: return CONNECTION_CONNECT;
        }
    }
}
