/*
 * Downloads voice clips for chat entries one at a time on background threads and reports each
 * result through an AudioDownLoad listener. Entries are queued with addAudioDownLoad, and downLoad
 * starts a worker for the head entry when none is running. The worker fetches the entry's content
 * URL into a temporary file, renames it to the final .amr file and calls the listener. Its finally
 * block then drops the head and calls downLoad for the next entry. The queue and the isDowning
 * flag are the shared state, guarded by this object's lock.
 */
package com.belroria.roadleader.utils;

import com.sd.util.J_FileUtils;
import com.belroria.roadleader.entity.LiveChatEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VoiceDownloadUtils {

    private List<LiveChatEntity> liveChatEntities = new ArrayList<LiveChatEntity>();
    private boolean isDowning = false;
    private AudioDownLoad audioDownLoadLister;


    /**
     * Set this before queueing anything: callbacks call it without a null check and run on the
     * worker thread.
     */
    public void setAudioDownLoadLister(AudioDownLoad audioDownLoadLister) {
        this.audioDownLoadLister = audioDownLoadLister;
    }

    public synchronized void addAudioDownLoad(LiveChatEntity liveChatEntity) {
        liveChatEntities.add(liveChatEntity);
        downLoad();
    }

    public synchronized void downLoad() {
        if (liveChatEntities.size() > 0) {
            LiveChatEntity liveChatEntity = liveChatEntities.get(0);
            // A download starts only when the head's voice status is not 3 and no download is
            // running. isDowning is set under the lock before the thread starts, so a second
            // caller cannot start a parallel worker.
            if (liveChatEntity.getVoice_status() != 3 && !isDowning) {
                isDowning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(liveChatEntity.getContent(), liveChatEntity.getUserid(), liveChatEntity.getId());
                    }
                }).start();
            }
        }
    }

    private void startDownload(String url, final String userid, final String id) {
        InputStream inStream;
        RandomAccessFile threadfile;
        try {
            File baseDir = new File(J_FileUtils.COMMENTS_CACHE);
            String dir = J_FileUtils.COMMENTS_CACHE + "/" + userid;
            File dirFile = new File(dir);
            // isInside compares canonical paths, so a userid or id whose parent-directory steps
            // lead outside the cache base is rejected before anything is created.
            if (!isInside(baseDir, dirFile)) {
                throw new IOException("Invalid directory: " + dir);
            }
            String amrName = "/" + id + ".amr";
            final File file = new File(dirFile.toString() + amrName + ".tmp");
            final File saveFile = new File(dirFile.toString() + amrName);
            if (!isInside(baseDir, file) || !isInside(baseDir, saveFile)) {
                throw new IOException("Invalid file name: " + id);
            }
            if (!FileUtils.isExist(dirFile)) {//文件夹不存在先创建
                FileUtils.makeDir(dirFile);
            }
            //打开连接
            URL URL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) URL.openConnection();
            if (conn.getResponseCode() == 200) {
                inStream = conn.getInputStream();
                byte buffer[] = new byte[1024];
                int offset = 0;
                // "rwd" mode writes each chunk straight to storage. The clip appears under its
                // final name only after the rename, so a partly written file keeps the .tmp name.
                threadfile = new RandomAccessFile(file, "rwd");
                while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                    threadfile.write(buffer, 0, offset);
                }
                threadfile.close();
                inStream.close();
                conn.disconnect();
                file.renameTo(saveFile);
                audioDownLoadLister.onSuccess(liveChatEntities.size() - 1, id, saveFile.getAbsolutePath());
            } else {
                audioDownLoadLister.onFail(liveChatEntities.size() - 1, id);
                LogUtils.e("VoiceDownloadUtils", "\u8fde\u63a5\u5931\u8d25");
            }

        } catch (Exception e) {
            audioDownLoadLister.onFail(liveChatEntities.size() - 1, id);
            LogUtils.e("VoiceDownloadUtils", e.toString());
            e.printStackTrace();
        }finally {
            // The entry is removed before the flag is cleared, both under the lock, and the next
            // downLoad call runs on this same worker thread.
            synchronized (this) {
                if (liveChatEntities.size()>0) {
                    liveChatEntities.remove(0);//完成后移除当前
                }
                isDowning = false;
            }

            downLoad();
        }
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling is not accepted: with base /a/b, /a/bc is
        // rejected while /a/b/u/1.amr passes.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }


    public interface AudioDownLoad {
        void onFail(int Position, String id);

        void onSuccess(int Position, String id, String filePath);
    }
}
