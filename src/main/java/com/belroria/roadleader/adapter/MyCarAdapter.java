/*
 * Backs a list of the user's cars, showing one item_my_car row per MsgBean, and lets the screen
 * mark one car as main or remove a car. Row clicks only start network requests through
 * SetIsMyCarNet and DeleteMyCarNet. The local list changes only when setMainCar or delMainCar is
 * called with a car id. setMainCar also copies the chosen car's image, name and id into the shared
 * user object from RoadApplication and hands it to J_CustomeApplication, so the main car stored
 * with the user follows the list. A car is main only when its flag is exactly the string "1".
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.util.J_AssetUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.MyCarEntity;
import com.belroria.roadleader.net.DeleteMyCarNet;
import com.belroria.roadleader.net.SetIsMyCarNet;

import java.util.List;

public class MyCarAdapter extends ArrayAdapter<MyCarEntity.MsgBean> {

    public MyCarAdapter(@NonNull Context context, @NonNull List<MyCarEntity.MsgBean> objects) {
        super(context, R.layout.item_my_car, objects);
    }

    /**
     * Makes the car with the given id the only main car, in two passes. The first pass clears
     * every "1" flag, and the second sets the flag on the first matching id and copies that car
     * into the user. If no id matches, every flag ends up cleared and the user is left as it was.
     * A null or empty id returns before anything changes.
     */
    public void setMainCar(String carid) {
        if (TextUtils.isEmpty(carid)) {
            return;
        }
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if ("1".equals(getItem(i).getIsmain())) {
                getItem(i).setIsmain("0");
            }
        }
        // The user is read once, before the second loop, and is changed only if a matching car is
        // found.
        J_Usr j_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        for (int i = 0; i < count; i++) {
            if (carid.equals(getItem(i).getCarid())) {
                MyCarEntity.MsgBean msgBean = getItem(i);
                msgBean.setIsmain("1");
                //覆盖主车信息
                j_usr.setCar_img(msgBean.getCar_img());
                j_usr.setCar_name(msgBean.getCb());
                j_usr.setCar_id(msgBean.getCarid());
                // Stores the changed user with J_CustomeApplication, using the J_Usr class name as
                // the key.
                J_CustomeApplication.get().set(J_Usr.class.getName(), j_usr);
                // Stopping at the first match means that if an id appears twice, only the first of
                // those cars becomes main.
                break;
            }
        }
        // Redraws the rows so each main-car icon's selected state follows the new flags.
        notifyDataSetChanged();
    }

    /**
     * Removes every row whose id equals carid, not just the first one. It does not look at the
     * main flag; the delete dialog makes that check before any request is sent.
     */
    public void delMainCar(String carid) {
        if (TextUtils.isEmpty(carid)) {
            return;
        }
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (carid.equals(getItem(i).getCarid())) {
                remove(getItem(i));
                // the list shrank; stay on the same index
                i--;
                // remove shifts later items down by one, so the index is stepped back and the
                // bound reduced. Example: with 3 cars and a match at index 1, the old index 2
                // moves to 1, i-- makes the next pass check index 1 again, and count drops to 2,
                // which ends the loop.
                count--;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each inflated row gets one holder, kept in the view's tag, so findViewById runs only
        // once per row view and a recycled view reuses its holder.
        MyCarItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_car, parent, false);
            holder = new MyCarItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyCarItemHolder) convertView.getTag();
        }
        holder.setBean(position,getItem(position));
        return convertView;
    }

    /**
     * Holds the views of one row and acts as the click listener for the main-car area and the
     * delete button.
     */
    public class MyCarItemHolder implements View.OnClickListener {
        ImageView vBrandIcon;
        TextView vBrandName;
        TextView vPlateNumber;
        LinearLayout vIsMyCar;
        TextView vPhoneNum;
        TextView vEngineCode;
        TextView vCarCode;
        ImageView vIsMyCarIcon;
        TextView vEdit;
        TextView vDelete;
        /**
         * Replaced on every bind, so a click on a recycled row acts on the car currently shown in
         * it.
         */
        MyCarEntity.MsgBean mMsgBean;

        public MyCarItemHolder(View itemView) {
            vBrandIcon = (ImageView) itemView.findViewById(R.id.myCar_item_brandIcon);
            vBrandName = (TextView) itemView.findViewById(R.id.myCar_item_brandName);
            vPhoneNum = (TextView) itemView.findViewById(R.id.mycar_item_phoneNum);
            vEngineCode = (TextView) itemView.findViewById(R.id.mycar_item_engineCode);
            vCarCode = (TextView) itemView.findViewById(R.id.mycar_item_carCode);
            vPlateNumber = (TextView) itemView.findViewById(R.id.myCar_item_plateNumber);
            vIsMyCar = (LinearLayout) itemView.findViewById(R.id.myCar_item_myCar);
            vIsMyCarIcon = (ImageView) itemView.findViewById(R.id.myCar_item_myCarIcon);
            vEdit = (TextView) itemView.findViewById(R.id.myCar_item_edit);
            vDelete = (TextView) itemView.findViewById(R.id.myCar_item_delete);
            vIsMyCar.setOnClickListener(this);
            vDelete.setOnClickListener(this);
        }

        public void setBean(int position, MyCarEntity.MsgBean item) {
            mMsgBean = item;
            // The brand icon is loaded from the app assets by the car_img name.
            vBrandIcon.setImageBitmap(J_AssetUtil.get().getImageFromAsset(item.getCar_img()));
            vBrandName.setText(item.getCb());
            vPlateNumber.setText(item.getCarnumber());
            // The selected state marks the main car; any value other than exactly "1" leaves it
            // unselected.
            vIsMyCarIcon.setSelected("1".equals(item.getIsmain()));
            vPhoneNum.setText(item.getTel());
            vEngineCode.setText(item.getCardrive());
            vCarCode.setText(item.getCarcode());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myCar_item_myCar:
                    // Sends only the session id and car id; the adapter's list is not changed
                    // here.
                    new SetIsMyCarNet(RoadApplication.getInstance().mUser.getJ_Usr().getSid(), mMsgBean.getCarid()).execute(true);
                    break;
                case R.id.myCar_item_delete:
                    new AlertDialog.Builder(getContext())
                            .setTitle("提示")
                            .setMessage("确定要删除该车辆信息吗？")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked when OK is pressed: the main car cannot be removed,
                                    // so a toast is shown and no delete request is sent.
                                    if ("1".equals(mMsgBean.getIsmain())) {
                                        Toast.makeText(getContext(), "不能删除主车", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    new DeleteMyCarNet(RoadApplication.getInstance().mUser.getJ_Usr().getSid(),mMsgBean.getCarid()).execute(true);
                                }
                            })
                            .setNegativeButton(android.R.string.no,null)
                            .show();
                    break;
            }
        }
    }
}
