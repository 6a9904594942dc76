/*
 * Lists contacts from ContactEntity.ContactItemBean items in item_contacts_item rows. Each row
 * shows an avatar, nickname, gender icon, age group, constellation, special label, signature and
 * an address-book note. getView recycles rows through a ContactItemHolder stored as the view tag
 * and hands each holder the position and the item. setBean sets every view on every call, hiding
 * optional ones with INVISIBLE so they keep their space, and no text from a recycled item
 * survives.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ContactEntity;

import java.util.List;

public class ContactsListAdapter extends ArrayAdapter<ContactEntity.ContactItemBean> {

    public ContactsListAdapter(@NonNull Context context, @NonNull List<ContactEntity.ContactItemBean> objects) {
        super(context,  R.layout.item_contacts_item, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ContactItemHolder holder;
        // With no row to recycle, a new one is inflated and its holder tagged. Otherwise the
        // holder tagged earlier is reused.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_item, parent, false);
            holder = new ContactItemHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ContactItemHolder) convertView.getTag();
        }
        holder.setBean(position, getItem(position));
        return convertView;
    }

    /**
     * Caches the nine views found once per inflated row.
     */
    public class ContactItemHolder{

        SimpleDraweeView vAvatar;
        TextView vNickName;
        ImageView vGenderIcon;
        TextView vAge;
        TextView vConstellation;
        TextView vLabel;
        TextView vSign;
        LinearLayout vAgeContainer;
        TextView vContactFriend;

        public ContactItemHolder(View itemView) {
            vAvatar = (SimpleDraweeView) itemView.findViewById(R.id.contactsItem_avatar);
            vNickName = (TextView) itemView.findViewById(R.id.contactsItem_nickName);
            vGenderIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            vAge = (TextView) itemView.findViewById(R.id.tv_age);
            vConstellation = (TextView) itemView.findViewById(R.id.tv_star);
            vLabel = (TextView) itemView.findViewById(R.id.tv_special);
            vSign = (TextView) itemView.findViewById(R.id.contactsItem_sign);
            vAgeContainer = (LinearLayout) itemView.findViewById(R.id.contactsItem_ageContainer);
            vContactFriend = (TextView) itemView.findViewById(R.id.contactsItem_inContact);
        }

        /**
         * Binds one item. Each branch below sets both visibility and content, so a recycled row is
         * fully reset.
         */
        public void setBean(int position, ContactEntity.ContactItemBean item) {
            vAvatar.setImageURI(item.getHead());
            vNickName.setText(item.getNick());
            // Only a sex of "1" takes the first icon and the round_blue_84_bg background. Any
            // other value, including null, takes the second pair.
            if ("1".equals(item.getSex())) {//男
                vGenderIcon.setImageResource(R.drawable.icon_man);
                vAgeContainer.setBackgroundResource(R.drawable.round_blue_84_bg);
            } else {
                vGenderIcon.setImageResource(R.drawable.icon_women);
                vAgeContainer.setBackgroundResource(R.drawable.button_label_score);
            }
            // The age string gets "0后" appended, so "9" gives "90后". A null or empty age falls
            // back to "80后".
            String age = TextUtils.isEmpty(item.getAge()) ? "80后" : item.getAge() + "0后";
            // "5" is the exception and shows "60前" instead of "50后".
            vAge.setText("5".equals(item.getAge()) ? "60前" : age);
            // A null or empty constellation hides the field with INVISIBLE, keeping its space.
            if (item.getConstellation() != null && !item.getConstellation().isEmpty()) {
                vConstellation.setVisibility(View.VISIBLE);
                vConstellation.setText(item.getConstellation());
            } else {
                vConstellation.setVisibility(View.INVISIBLE);
            }
            // The special label follows the same rule: it is shown only when non-null and
            // non-empty, and otherwise made invisible.
            if (item.getSpecial() != null && !item.getSpecial().isEmpty()) {
                vLabel.setVisibility(View.VISIBLE);
                vLabel.setText(item.getSpecial());
            } else {
                vLabel.setVisibility(View.INVISIBLE);
            }
            vSign.setText(item.getSignature());
            // The note shows only when getIsAddressList is 0 and getAddrNick is non-empty. For
            // example, an addrNick of "A" shows the fixed prefix followed by A. In every other
            // case the note is made invisible.
            if (item.getIsAddressList() == 0 && !TextUtils.isEmpty(item.getAddrNick())){
                vContactFriend.setVisibility(View.VISIBLE);
                vContactFriend.setText(String.format("通讯录好友：%1$s", item.getAddrNick()));
            }else {
                vContactFriend.setVisibility(View.INVISIBLE);
            }
        }
    }
}
