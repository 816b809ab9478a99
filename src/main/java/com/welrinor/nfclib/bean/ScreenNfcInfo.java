package com.welrinor.nfclib.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a tag holds: its id and capacity, the receiver URL, the packages of its application records and
 * the total payload size.
 */
public class ScreenNfcInfo {
    public int maxSize;
    public byte[] tagId = new byte[0];
    public String url;
    public List<String> dataList = new ArrayList<>();
    public int totalLength;

    @Override
    public String toString() {
        return "ScreenNfcInfo{maxSize=" + maxSize + ", tagId=" + Arrays.toString(tagId) + ", url='" + url
                + "', dataList=" + dataList + ", totalLength=" + totalLength + '}';
    }
}
