/*
 * Reads and writes chat messages stored as IMessageEntity through the inherited getAll, insert and
 * batch update helpers. Conversation lists are built from two grouped queries, one for received
 * and one for sent messages, which getChatList merges in memory. Unread state is the status
 * column, where 0 is unread, and updateStatus sets it to 1.
 */
package com.belroria.roadleader.dao;

import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.inter.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class IMessageEntityDao extends AbstractDao {
    /**
     * @Description: 获取fromId和toId之间的所有聊天信息
     */
    public static List<IMessageEntity> getList(String fromId, String toId) {
        // The argument array is ordered to fill both bracketed directions, so messages sent either
        // way between the two ids are returned, newest first.
        return getAll(IMessageEntity.class, false, "(from_id=? and to_id=?)or(from_id=? and to_id=?)", new String[]{fromId, toId, toId, fromId}, null, null, "timestamp desc", null);
    }


    /**
     * @Description: 信息接受者的所有信息
     */
    public static List<IMessageEntity> getReceivList(String toId) {
        // Grouping by from_id yields one row per sender, ordered by timestamp descending.
        return getAll(IMessageEntity.class, false, "to_id=?", new String[]{toId}, "from_id", null, "timestamp desc", null);
    }

    /**
     * @Description: 信息发送者的所有信息
     */
    public static List<IMessageEntity> getSendList(String fromId) {
        return getAll(IMessageEntity.class, false, "from_id=?", new String[]{fromId}, "to_id", null, "timestamp desc", null);
    }

    /**
     * @Description: 获取所有聊天的对象，
     */
    public static List<IMessageEntity> getChatList(String userId) {
        // A contact the user both received from and sent to is represented by the received row.
        // Contacts the user only sent to are kept after their from and to fields are swapped, so
        // the other party is always on the from side. For example, if U received from A and sent
        // to A and B, the result holds A's received row and B's swapped row.
        List<IMessageEntity> receivList = getReceivList(userId);//接收到的所有信息ToID
        List<IMessageEntity> senList = getSendList(userId);//发送信息给别人的所有信息FromId
        List<IMessageEntity> newSendList = new ArrayList<>();
        for (IMessageEntity send : senList) {
            for (IMessageEntity receive : receivList) {
                if (receive.fromId.equals(send.toId)) {
                    newSendList.add(send);//已有对应的聊天框
                    break;
                }
            }
        }
        // removeAll matches by equals, leaving only sends to contacts who never wrote back.
        senList.removeAll(newSendList);
        for(IMessageEntity d :senList){
            String fromId = d.fromId;
            d.fromId = d.toId;
            d.toId = fromId;
            String fromName = d.fromName;
            d.fromName = d.toName;
            d.toName = fromName;
            String fromHeadImg = d.fromHeadImg;
            d.fromHeadImg = d.toHeadImg;
            d.toHeadImg = fromHeadImg;
            // These swapped rows are marked read in memory only, so send-only conversations never
            // count as unread; nothing is saved here.
            d.status = 1;
        }
        receivList.addAll(senList);
        return receivList;
    }

    /**
     * @Description: 所有未读信息
     */
    public static List<IMessageEntity> getUnReadList(String userId) {
        // Unread means status 0, addressed to the user, and not sent by the user themself.
        return getAll(IMessageEntity.class, false, "from_id != ? and to_id = ? and status=0", new String[]{userId, userId}, null, null, null, null);
    }

    /**
     * @Description: fromId发给userId的未读信息
     */
    public static List<IMessageEntity> getUnReadListById(String fromId, String userId) {
        return getAll(IMessageEntity.class, false, "from_id = ? and to_id = ? and status=0", new String[]{fromId, userId}, null, null, null, null);
    }

    /**
     * @Description: fromId发给userId的未读信息数量
     */
    public static int getUnReadListNum(String fromId, String userId) {
        return getUnReadListById(fromId, userId).size();
    }

    /**
     * Marks every message sent by fromId as read, whoever received it, and writes the whole batch
     * in one transaction.
     */
    public static void updateStatus(String fromId) {
        List<IMessageEntity> d = getAllById(fromId);
        List<BaseEntity> list = new ArrayList<>();
        for (IMessageEntity dd : d) {
            dd.status = 1;
            list.add(dd);
        }
        batchUpdateByTransaction(list);
    }

    /**
     * Duplicates are detected by timestamp string alone: if any stored message already has the
     * same timestamp, this one is not inserted.
     */
    public static void insertIM(IMessageEntity imd) {
        List<IMessageEntity> d = getAllByTimeStamp(imd.timestamp);
        if (d == null || d.size() == 0) {
            insert(imd);
        }
    }

    public static List<IMessageEntity> getAllById(String fromId) {
        return getAll(IMessageEntity.class, false, "from_id=?", new String[]{fromId}, null, null, null, null);
    }

    public static List<IMessageEntity> getAllByTimeStamp(String timestamp) {
        return getAll(IMessageEntity.class, false, "timestamp=?", new String[]{timestamp}, null, null, null, null);
    }
}
