/*
 * Shows up to five avatar images in a row, kept in step with a list of friend objects. Every
 * change to the URL list ends in setViews, which throws away all child views and inflates one item
 * per URL, so allUrls alone decides what is displayed. The raw friends list is kept beside it, but
 * only J_Friend and FriendEntity entries contribute a head image; other objects are stored and
 * never drawn by this class.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.FriendEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeaderListLayout extends LinearLayout {
    private Set<FriendEntity> friendEntities = new HashSet<>();
    private List<String> allUrls = new ArrayList<>();
    private boolean flag = false;
    public static final int MAX_VIEW_NUM = 5;
    private int spWidth = 20;
    private List friends = new ArrayList();
    private Context context;

    public HeaderListLayout(Context context) {
        super(context);
        this.context = context;
    }

    public HeaderListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only this three-argument constructor sets horizontal orientation, wrap-content size, 5-pixel
     * padding and vertical centring; the other two leave those to the XML or the defaults.
     */
    public HeaderListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.
                LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(5, 5, 5, 5);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setSpWidth(int spWidth) {
        this.spWidth = spWidth;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Appends all given URLs, duplicates included, without the five-item trim that setOneUrls
     * applies, then rebuilds.
     */
    public void setUrls(List<String> listVals) {
        allUrls.addAll(listVals);
        setViews();
    }

    /**
     * 添加一个头像地址，已满时先移除最后一个
     */
    public void setOneUrls(String urlVal) {
        // A URL already shown is ignored, so a repeated head image appears once. When five are
        // shown, index 4 is dropped and the new URL goes to the end: [a,b,c,d,e] plus f gives
        // [a,b,c,d,f].
        if (!allUrls.contains(urlVal)) {
            if (allUrls.size() == MAX_VIEW_NUM) {
                allUrls.remove(MAX_VIEW_NUM - 1);
            }
            allUrls.add(urlVal);
            setViews();
        }

    }

    /**
     * 取消点赞
     */
    public void cancels(String urlVal) {
        allUrls.remove(urlVal);
        setViews();
    }

    private void setViews() {
        // Old children are removed first so no avatar appears twice; each URL costs one inflation
        // and one image request.
        removeAllViews();
        for (int i = 0; i < allUrls.size(); i++) {
            //加载布局文件
            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_praise, this, false);
            final SimpleDraweeView sdv_header = (SimpleDraweeView) view.findViewById(R.id.sdv_header);
            sdv_header.setImageURI(allUrls.get(i));
            addView(view);
        }
    }

    public Set<FriendEntity> getFriendEntities() {
        return friendEntities;
    }

    /**
     * friends keeps growing across calls while allUrls is cleared, so only the first five entries
     * of this batch are shown; each setOneUrls call rebuilds the children.
     */
    public void setFriendsInfos(List friends) {
        this.friends.addAll(friends);
        allUrls.clear();
        for (int i = 0; i < friends.size() && i < MAX_VIEW_NUM; i++) {
            if (friends.get(i) instanceof J_Friend) {
                J_Friend friend = (J_Friend) friends.get(i);
                setOneUrls(friend.getHead_img());
            } else if (friends.get(i) instanceof FriendEntity) {
                FriendEntity friend = (FriendEntity) friends.get(i);
                setOneUrls(friend.getHead_img());
            }
        }
    }

    /**
     * 添加新加好友
     */
    public void addFriend(Object friend) {
        // The friend goes to the front of friends, but its URL is appended at the end of allUrls,
        // replacing the fifth avatar when five are shown.
        friends.add(0, friend);
        if (friend instanceof J_Friend) {
            setOneUrls(((J_Friend) friend).getHead_img());
        } else if (friend instanceof FriendEntity) {
            setOneUrls(((FriendEntity) friend).getHead_img());
        }
    }

    public void removeFriend(Object friend) {
        // The freed avatar slot is not refilled from the remaining friends, so the row can show
        // fewer than five while friends holds more.
        friends.remove(friend);
        if (friend instanceof J_Friend) {
            allUrls.remove(((J_Friend) friend).getHead_img());
        } else if (friend instanceof FriendEntity) {
            allUrls.remove(((FriendEntity) friend).getHead_img());
            // For FriendEntity, further entries equal to the removed one are also taken out of
            // friends.
            for (int i = 0; i < friends.size(); i++) {
                Object o = friends.get(i);
                if (o instanceof FriendEntity) {
                    if (((FriendEntity) o).equals(friend)) {
                        friends.remove(o);
                    }
                }
            }
        }
        setViews();
    }

    public void clearFriend() {
        friends.clear();
        allUrls.clear();
        setViews();
    }
}
