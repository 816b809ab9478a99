/*
 * Loads the rtmq_im native library on first use of the object and exposes JNI functions for login,
 * building and sending messages, local message and conversation storage, receipts, commands,
 * groups and rooms. initIM prepares a private directory, hands its path with a trailing separator
 * to SetDbPath and only then calls InitIM. Every other member is an external binding whose
 * behaviour lives in native code, and most declare nullable return types that callers must check.
 */
package com.renvivex.rtmq.im.jni

import android.content.Context
import com.renvivex.imsdk.common.log.IMLog
import com.renvivex.rtmq.base.jni.BaseResponse
import java.io.File
import java.util.TreeMap
import java.util.TreeSet

/**
 * Every reference to the object triggers a compile-time deprecation warning, but the object
 * remains fully usable.
 */
@Deprecated(message = "不对SDK使用者提供，请使用以上RtmqIM")
object RtmqIM {

    /**
     * Passed to Context.getDir, so changing it points native storage at a different directory.
     */
    private const val DB_FILE_DIR = "renvivex_im_data"

    init {
        // Runs once, when the object is first accessed; if the library cannot be loaded, the
        // UnsatisfiedLinkError escapes that first access and later accesses fail with
        // NoClassDefFoundError.
        System.loadLibrary("rtmq_im")
    }

    /**
     * Context.getDir prefixes the name with "app_", so the data lives in app_renvivex_im_data under
     * the app's private data directory. The returned path has no trailing separator.
     */
    private fun getDBFilePath(context: Context) : String {
        // getDir already creates the directory when it is missing, so the exists check below only
        // acts if the directory was removed in between.
        val dbFileDir = context.getDir(DB_FILE_DIR, Context.MODE_PRIVATE)
        val path = dbFileDir.path
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        IMLog.d("db file path = $path")
        return path
    }

    /**
     * Nothing guards against repeated calls; a second call runs SetDbPath and InitIM again.
     */
    fun initIM(context: Context) {
        // The separator is appended so the path ends in "/", e.g. ".../app_renvivex_im_data/". The
        // path is set before InitIM runs, so keep this order.
        SetDbPath(getDBFilePath(context) + File.separator)
        InitIM()
    }

    /**
     * JNI binds each external function by name, as Java_com_renvivex_rtmq_im_jni_RtmqIM_<name>.
     * Renaming a function, this object or its package breaks the link, which only shows up at call
     * time. Because RtmqIM is an object, native code receives its instance, not the class.
     */
    external fun setIMObserver(observer: IIMObserver?)

    /**
     * Receives the path built in initIM, which ends with a separator.
     */
    external fun SetDbPath(dbPath: String?)

    external fun InitIM()

    external fun Login(uid: String?, pwd: String?, auth: String?)

    external fun Logout()

    /**
     * Content created here feeds the Build*Message functions below, whose IMMessage results go to
     * SendIMMessage.
     */
    external fun CreateTextContent(text: String?): TextContent

    external fun BuildSingleMessage(content: BaseContent?, uid: String?, platform: Int, appid: String?): IMMessage

    /**
     * Group and room messages are addressed by a numeric id, unlike single messages, which take
     * uid, platform and appid.
     */
    external fun BuildGroupMessage(content: BaseContent?, gid: Long): IMMessage

    external fun BuildRoomMessage(content: BaseContent?, roomid: Long): IMMessage

    /**
     * Declared with a non-null return type, unlike most functions in this object.
     */
    external fun SendIMMessage(msg: IMMessage?): SendMessageResponse

    external fun GetIsBind(): Boolean

    /**
     * The nullable return type means callers must handle a null message.
     */
    external fun QueryLocalSingleMessage(msgId: Long): IMMessage?

    external fun GetAllSingleUnreadCount(): Int

    external fun GetSingleUnreadCount(uid: String?, appid: String?): Int

    external fun GetLocalSingleMessageNum(toUid: String?, appid: String?): Int

    /**
     * Deletion functions from here on report their outcome through a nullable BaseResponse.
     */
    external fun DeleteLocalSingleMessage(msgId: Long): BaseResponse?

    external fun DeleteLocalSingleMessageByUid(uid: String?, appid: String?): BaseResponse?

    external fun DeleteLocalSingleMessageByTime(time: Int): BaseResponse?

    external fun DeleteLocalAllSingleMessage(): BaseResponse?

    external fun DeleteLocalGroupMessage(msgId: Long): BaseResponse?

    external fun DeleteLocalGroupMessageByTime(time: Int): BaseResponse?

    external fun DeleteLocalAllGroupMessage(): BaseResponse?

    external fun SetSingleReceipt(msgIds: TreeSet<Long>?, toUid: String?): BaseResponse?

    external fun GetSingleReceipt(msgId: Long): Int

    /**
     * Takes the same uid and appid pair as GetSingleUnreadCount and DeleteLocalSingleMessageByUid.
     */
    external fun MarkSingleAllMessagesAsRead(uid: String?, appid: String?): BaseResponse?

    external fun SendIMSingleCommand(req: SingleCmdReq?, flag: Int): SingleCmdRsp?

    external fun SendIMSingleCommandAsync(req: SingleCmdReq?, flag: Int): SendIMSingleCommandAsyncRsp?

    external fun SendIMRoomCommand(req: RoomCmdReq?, flag: Int): RoomCmdRsp?

    external fun DeleteGroup(gid: Long): BaseResponse?

    external fun AddGroupMember(gid: Long, uids: TreeSet<String>?): BaseResponse?

    external fun GetLoginPlatform(uid: String?): LoginPlatformResponse?

    external fun UpdateLocalConvTop(type: Int, id: String?, top: Boolean): BaseResponse?

    external fun UpdateLocalConvReadSeq(type: Int, id: String?, seq: Long): BaseResponse?

    external fun UpdateLocalConvNotdisturb(type: Int, id: String?, notdisturb: Boolean): BaseResponse?

    external fun CreateLocalConv(type: Int, id: String?): BaseResponse?

    external fun DelLocalConv(type: Int, id: String?): BaseResponse?

    external fun UpdateRemoteConvTop(type: Int, id: String?, top: Boolean): BaseResponse?

    external fun UpdateRemoteConvReadSeq(type: Int, id: String?, seq: Long, begin: Long): BaseResponse?

    external fun UpdateRemoteConvNotdisturb(type: Int, id: String?, notdisturb: Boolean): BaseResponse?

    external fun SetUserPrivateInfo(data: TreeMap<String, String>?): BaseResponse?

    external fun GetUserExtraInfo(uid: String?, platform: Int): JsonRsp?

    external fun CreateRoom(roomInfo: CreateRoomInfo?): CreateRoomResponse?

    external fun JoinRoom(roomid: Long, password: String?, ext: String?): JoinRoomResponse?

    external fun SetRoomName(roomid: Long, name: String?): BaseResponse?

    external fun SetRoomPassword(roomid: Long, name: String?): BaseResponse?

    external fun SetRoomMemberMaxSize(roomid: Long, maxSize: Int): BaseResponse?

    external fun DeleteRoom(roomid: Long): BaseResponse?

    external fun QuitRoom(roomid: Long): BaseResponse?

    external fun GetRoomInfo(roomid: Long): GetRoomInfoResponse?

    external fun GetRoomList(): GetRoomListResponse?

    external fun GetRoomMember(roomid: Long): GetRoomMemberResponse?

    external fun GetRoomMemberBySeq(roomid: Long, seq: Long, size: Int, order: Boolean): GetRoomMemberResponse?

    external fun GetRoomMemberSize(roomid: Long): GetRoomMemberSizeResponse?
}
