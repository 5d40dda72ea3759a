/*
 * Keeps one Room database of FileData records for each logged-in user and server, opened lazily
 * behind a process-wide singleton. Its constructor subscribes to EventBus, so a login event builds
 * the database and a logout event drops the references; init() can also build it early on
 * MiteeIOThread. The data methods go through isInit, which opens the database on demand; with no
 * user logged in, they return early or hand back an empty placeholder. Adds first look up a row
 * with the same category and name, then either skip the new record or delete that row before
 * inserting.
 */
package com.selsarix.miitee.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.Room;

import com.selsarix.miitee.data.cloud.FileCategory;
import com.selsarix.miitee.data.cloud.FileData;
import com.selsarix.miitee.event.UserLoginEvent;
import com.selsarix.miitee.login.UserInfoCenter;
import com.selsarix.miitee.login.account.SelsarixUserInfo;
import com.selsarix.miitee.network.http.HttpServer;
import com.selsarix.miitee.util.logger.SSLog;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.user.UserGlobal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDBManager {

    public static final String TAG = "DBManager";
    /**
     * Null until initDb succeeds and again after close(); isInit treats a non-null value as the
     * database being open.
     */
    private static FileDao mDao;
    private static FileDBManager mInstance;

    /**
     * Used only to read the database file name for log lines; all queries go through mDao.
     */
    private FileDb mFileDb;

    /**
     * EventBus rejects a second registration of the same subscriber, hence the check.
     */
    private FileDBManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static synchronized FileDBManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileDBManager();
        }
        return mInstance;
    }

    /**
     * Synchronized so concurrent callers such as onEvent, init and isInit build at most one
     * database. It does nothing when one is already open or when no user info is available, and
     * then mDao stays null.
     */
    private synchronized void initDb() {
        SelsarixUserInfo userInfo = UserInfoCenter.getInstance().getSelsarixUserInfo();
        if (mDao == null && userInfo != null) {
            Context context = UserGlobal.appContext;
            String userid = userInfo.mobile;
            String server = HttpServer.getInstance().getServer().name();
            // The name combines the user's mobile value and the server enum name, so switching
            // account or server opens a separate file instead of mixing records.
            String dbname = "ss_file_db_" + userid + "_" + server;
            mFileDb =  Room.databaseBuilder(context, FileDb.class, dbname)
                    .enableMultiInstanceInvalidation()
                    .build();
            mDao = mFileDb.dao();
        }
    }

    /**
     * Only clears both references; the next data call reopens through isInit for whoever is logged
     * in then.
     */
    public void close() {
        mFileDb = null;
        mDao = null;
    }

    /**
     * BACKGROUND mode keeps the database build off the main thread when the event is posted from
     * it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final UserLoginEvent event) {
        Log.d(TAG, "onEvent: "+event);
        if (event != null) {
            Log.d(TAG, "on user changed, isLogin=" + event.isLogin);

            if (event.isLogin) {
                initDb();
            } else {
                close();
            }
        }
    }

    public void init() {
        MiteeIOThread.execute(new Runnable() {
            @Override
            public void run() {
                initDb();
            }
        });
    }


    /**
     * Lazy open: returns false only when initDb could not build a DAO, which is the case when no
     * user info is available.
     */
    private boolean isInit(){
        if(mDao == null){
            initDb();
        }
        return mDao != null;
    }

    /**
     * A null record or a closed database ends the call without writing. Otherwise the record is
     * compared with the stored row of the same category and name. It is then either dropped as a
     * duplicate or written with REPLACE after that row is deleted.
     */
    public void addFileData(FileData data) {
        if(data == null){
            return;
        }
        SSLog.d(TAG, "addFileData: "+data);
        if(!isInit()){
            return;
        }
        FileData findData = mDao.getFileDataByCategoryAndName(data.fileCategory,data.fileName); //查找同名文件
        Log.d(TAG, "findData:  => "+findData);
        if(findData != null){
            if(TextUtils.equals(findData.md5,data.md5)){ //文件一样
                // Same md5 and the same non-empty fileId means the cloud file is already stored,
                // so nothing is written; an empty fileId never counts as a match here.
                if(!TextUtils.isEmpty(data.fileId) && TextUtils.equals(data.fileId,findData.fileId)){ //相同云文件
                    return;
                }
                // For URL rows, matching md5 and webUrl also counts as a duplicate.
                if(findData.getFileCategory() == FileCategory.URL && TextUtils.equals(data.webUrl, findData.webUrl)){ //网页
                    return;
                }
                Log.d(TAG, "addFileData:file_id 不一样移除同名文件 => "+findData.title);
                mDao.deleteFileData(findData);
            }else {
                Log.d(TAG, "addFileData: 移除同名文件 => "+ findData.title);
                mDao.deleteFileData(findData);
            }
            // Reached from both delete branches: the new record inherits the old row's id, fileId,
            // file_key and md5, so it is inserted under the deleted row's primary key.
            data.id = findData.id;
            data.fileId = findData.fileId;
            data.file_key = findData.file_key;
            data.md5 = findData.md5;
        }

        // Failures while reading the database name only affect logging and must not stop the
        // insert below.
        try {
            Log.d(TAG, "dbname -> " +mFileDb.getOpenHelper().getDatabaseName()+ "addFileData: 添加文件 => " + data);
        }catch (Exception e){
            e.printStackTrace();
        }

        mDao.addFileData(data);
    }

    /**
     * Applies the same matching as addFileData to each item, skipping duplicates and collecting
     * the rest for one batch insert. Only the differing-md5 branch copies id, fileId, file_key and
     * md5 from the deleted row; in the same-md5 branch the item keeps its own values.
     */
    public void addFileDatas(List<FileData> fileDataList){
        if(fileDataList == null || fileDataList.isEmpty()){
            Log.d(TAG, "addFileDatas: empty data list");
            return;
        }
        if(!isInit()){
            return;
        }
        List<FileData> addList = new ArrayList<>();
        for (FileData data : fileDataList){
            FileData findData = mDao.getFileDataByCategoryAndName(data.fileCategory,data.fileName); //查找同名文件
            Log.d(TAG, "findDatas:  => "+findData);
            if(findData != null){
                if(TextUtils.equals(findData.md5,data.md5)){ //文件一样
                    Log.d(TAG, "addFileDatas: 相同文件 => "+ findData.fileName);
                    if(!TextUtils.isEmpty(data.fileId) && TextUtils.equals(data.fileId,findData.fileId)){ //相同云文件
                        continue;
                    }
                    if(findData.getFileCategory() == FileCategory.URL && TextUtils.equals(data.webUrl, findData.webUrl)){ //网页
                        continue;
                    }
                    Log.d(TAG, "addFileData:file_id 不一样移除同名文件 => "+findData.title);
                    mDao.deleteFileData(findData);
                }else {
                    Log.d(TAG, "addFileDatas: 移除同名文件 => "+ findData.fileName);
                    mDao.deleteFileData(findData);
                    data.id = findData.id;
                    data.fileId = findData.fileId;
                    data.file_key = findData.file_key;
                    data.md5 = findData.md5;
                }
            }
            Log.d(TAG, "addFileDatas: 添加文件 => " + data);
            addList.add(data);
        }
        // Skips the DAO call when every item was a duplicate.
        if(!addList.isEmpty()) {
            mDao.addFileDatas(addList);
        }

        // Reads back the first item's category only for logging; errors here are swallowed after
        // the inserts are done.
        try {
            List<FileData> dataList = mDao.getFileDataByCategory(fileDataList.get(0).fileCategory);
            for (int i = 0;i<dataList.size();i++){
                Log.d(TAG, "addFileDatas item = " + dataList.get(i));
            }
            Log.d(TAG, "dbname -> " +mFileDb.getOpenHelper().getDatabaseName());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void deleteFileData(FileData fileData){
        if(!isInit()){return;}
        mDao.deleteFileData(fileData);}

    public void deleteFileDatas(List<FileData> fileDataList) {
        if(!isInit()){return;}
        mDao.deleteFileDatas(fileDataList);
        Log.d(TAG, "del dbname -> " +mFileDb.getOpenHelper().getDatabaseName());
    }

    public void deleteAllFileData() {
        if(!isInit()){return;}
        mDao.deleteAllFileData();
    }

    /**
     * getFileDataId returns 0 when no row has this fileId. Nothing is updated then. The update only
     * changes a row that already has that id.
     */
    public void updateFileData(FileData data) {
        if(data == null){return;}
        if(!isInit()){return;}
        // Any id the caller set is replaced by the stored row's id, found by fileId.
        data.id = mDao.getFileDataId(data.fileId);

        if(data.id == 0){ // 库中没有该file_id
            Log.d(TAG, "update skipped, no row for fileId = "+data.fileId);
            return;
        }
        Log.d(TAG, "update data = "+data);
        mDao.updateFileData(data);
    }

    /**
     * While closed, a new empty FileData is returned instead of null. While open, Room returns
     * null when no row matches, so callers must handle both.
     */
    public FileData getFileDataByName(String name) {
        if(!isInit()){
            return new FileData();
        }
        return mDao.getFileDataByName(name);
    }

    public List<FileData> getAllFileDataByState(int state) {
        if(!isInit()){
            return new ArrayList<>();
        }
        return mDao.getAllFileDataByState(state);
    }

    public FileData getFileDataByCategoryAndName(String category,String name){
        if(!isInit()){
            return new FileData();
        }
        return mDao.getFileDataByCategoryAndName(category,name);
    }

    public void delFileDataByName(String name){
        if(!isInit()){return;}
        mDao.delFileDataByName(name);
    }

    public void delFileDataByFileId(String fileId) {
        if(!isInit()){return;}
        mDao.delFileDataByFileId(fileId);
    }

    public FileData getFileDataByPath(String path) {
        if(!isInit()){
            return new FileData();
        }
        return mDao.getFileDataByPath(path);
    }

    public FileData getFileDataByFileId(String fileId) {
        if(!isInit()){
            return new FileData();
        }
        return mDao.getFileDataByFileId(fileId);
    }

    public List<FileData> getFileDataByCategory(String category) {
        if(!isInit()){
            return new LinkedList<>();
        }
        Log.d("APP", "dbname = " + mFileDb.getOpenHelper().getDatabaseName());
        return mDao.getFileDataByCategory(category);
    }

    public List<FileData> getFileDataByCategoryAndSyncState(String category, int state){

        if(!isInit()){
            return new LinkedList<>();
        }
        return mDao.getFileDataByCategoryAndSyncState(category,state);
    }
    /**
     * Overload matching rows whose state equals either of the two values.
     */
    public List<FileData> getFileDataByCategoryAndSyncState(String category, int state, int state2){

        if(!isInit()){
            return new LinkedList<>();
        }
        return mDao.getFileDataByCategoryAndMultiState(category,state,state2);
    }

    public List<FileData> getAllFileData(){
        return mDao.getAllFileData();
    }

    /**
     * True when at least one row has a non-empty file_id; any exception, including one from
     * opening the database, yields false.
     */
    public boolean hasLocalData(){
        try {
            if(!isInit()){
                return  false;
            }
            return mDao.getLocalFileData() > 0;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    public interface CheckDataCallback{
        void onSameName(FileData fileData);
        void onSameFile(FileData fileData);
    }

}
