package com.renvivex.lib.cstoreupload.bean;

import java.util.List;

/**
 * The policies an upload may use; each upload takes the first one off the list.
 */
public class UploadInfo {
    private List<PolicyListInfo> policyList;

    public List<PolicyListInfo> getPolicyList() {
        return policyList;
    }
}
