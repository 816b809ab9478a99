/*
 * Maps integer codes to a network direction; only 1 gives downlink, so 0 and any unknown code such
 * as 2 give uplink.
 */
package altalor.com.fenranor.maxme.model;

/**
 * 网络方向
 */
public enum MaxNetworkDirection {
    NETWORK_UPLINK(0),//上行
    NETWORK_DOWNLINK(1);//下行

    private int value;

    private MaxNetworkDirection(int value){
        this.value = value;
    }

    public static MaxNetworkDirection getEnum(int value)
    {
        switch (value)
        {
            case 1: return NETWORK_DOWNLINK;
            default: return NETWORK_UPLINK;
        }
    }
}
