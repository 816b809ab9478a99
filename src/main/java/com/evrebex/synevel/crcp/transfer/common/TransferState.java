/*
 * Integer codes for a file's transfer stage, from waiting through MD5 checking to success.
 */
package com.evrebex.synevel.crcp.transfer.common;

public interface TransferState {
    int WAITING = 0;                //文件传送等待中
    int TRANSFERING = 1;            //文件传送中
    int MD5_CHECKING = 2;           //文件传送完毕，正在做MD5校验
    int KSUCCEED = 3;             //文件传送成功
}
