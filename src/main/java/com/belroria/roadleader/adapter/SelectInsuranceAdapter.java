/*
 * Lists insurance options in which some entries are section titles and others are selectable items
 * with a name and an amount. Each row's holder shows either the title or the item and toggles the
 * entity's checked flag from the check icon. Tapping the info area opens a dialog for typing an
 * amount: a typed amount marks the item checked and stores it, while confirming an empty field
 * unchecks it and resets the amount to 0. The holder writes straight into the InsuranceClassEntity
 * objects of the list, so the selection can be read back from that same list.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.InsuranceClassEntity;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.view.EditMoneyText;

import java.util.List;

public class SelectInsuranceAdapter extends ArrayAdapter<InsuranceClassEntity> {

    public SelectInsuranceAdapter(@NonNull Context context, @NonNull List<InsuranceClassEntity> objects) {
        super(context, R.layout.item_select_insuracne, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectInsuranceItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_insuracne, parent, false);
            holder = new SelectInsuranceItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectInsuranceItemHolder) convertView.getTag();
        }
        // Holders are reused, so setBean rebinds the entity each time; the click handlers and
        // dialog then act on whichever entity the row currently shows.
        holder.setBean(getItem(position));
        return convertView;
    }

    /**
     * One holder is the click listener for both the check icon and the info area and tells them
     * apart by view id.
     */
    public class SelectInsuranceItemHolder implements View.OnClickListener {

        LinearLayout vItemContainer;
        ImageView vCheckButton;
        TextView vName;
        TextView vMoney;
        TextView vTitle;

        InsuranceClassEntity entity;

        public SelectInsuranceItemHolder(View itemView) {
            vItemContainer = (LinearLayout) itemView.findViewById(R.id.item_selectInsurance_container);
            vCheckButton = (ImageView) itemView.findViewById(R.id.item_selectInsurance_checkButton);
            vName = (TextView) itemView.findViewById(R.id.item_selectInsurance_name);
            vMoney = (TextView) itemView.findViewById(R.id.item_selectInsurance_money);
            vTitle = (TextView) itemView.findViewById(R.id.item_selectInsurance_title);
            vCheckButton.setOnClickListener(this);
            itemView.findViewById(R.id.item_selectInsurance_infoContainer).setOnClickListener(this);
        }

        public void setBean(InsuranceClassEntity item) {
            entity = item;
            // Title rows hide the item container and show only the title; item rows do the
            // reverse, so a recycled view is reset either way.
            if (item.isTitle()) {
                vItemContainer.setVisibility(View.GONE);
                vTitle.setVisibility(View.VISIBLE);
                vTitle.setText(item.getTitle());
            } else {
                vItemContainer.setVisibility(View.VISIBLE);
                vTitle.setVisibility(View.GONE);
                vCheckButton.setSelected(item.isChecked());
                vName.setText(item.getName());
                // The amount text has three cases: checked with a positive amount shows it to two
                // decimals (12.5 shows as 12.50), checked with no amount shows the insure label,
                // and unchecked shows the not-insure label.
                if (item.isChecked()) {
                    if (item.getMoney()>0) {
                        vMoney.setText(String.format("%1$.2f", item.getMoney()));
                    } else {
                        vMoney.setText("投保");
                    }
                } else {
                    vMoney.setText("不投保");
                }

            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_selectInsurance_checkButton:
                    // The icon's selected state drives the toggle, and the entity is set to match
                    // it.
                    if (vCheckButton.isSelected()) {
                        vCheckButton.setSelected(false);
                        entity.setChecked(false);
                    } else {
                        vCheckButton.setSelected(true);
                        entity.setChecked(true);
                    }
                    // This repeats setBean's three-case text so the row updates without a rebind.
                    if (entity.isChecked()) {

                        if (entity.getMoney()>0) {
                            vMoney.setText(String.format("%1$.2f", entity.getMoney()));
                        } else {
                            vMoney.setText("投保");
                        }
                    } else {
                        vMoney.setText("不投保");
                    }
                    break;
                case R.id.item_selectInsurance_infoContainer:
                    // The input view and dialog are built on this holder's first info tap and
                    // reused after that.
                    if (vInputMoneyDialog == null) {
                        vInputMoney = new EditMoneyText(getContext());
                        vInputMoneyDialog = new AlertDialog.Builder(getContext())
                                .setTitle("保险金额")
                                .setView(vInputMoney)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On OK, any non-empty text checks the item and stores the
                                        // amount parsed with Float.valueOf; the row shows the text
                                        // as typed rather than reformatted.
                                        if (!TextUtils.isEmpty(vInputMoney.getText())) {
                                            vCheckButton.setSelected(true);
                                            entity.setChecked(true);
                                            vMoney.setText(vInputMoney.getText().toString());
                                            entity.setMoney(Float.valueOf(vInputMoney.getText().toString()));
                                        } else {
                                            vCheckButton.setSelected(false);
                                            entity.setChecked(false);
                                            vMoney.setText("不投保");
                                            entity.setMoney(0.0f);
                                        }
                                    }
                                }).create();

                    }
                    // The field is prefilled with the amount to two decimals only when the item is
                    // checked and the amount is positive; otherwise the dialog opens blank.
                    if (entity.isChecked() && entity.getMoney()>0) {
                        vInputMoney.setText(String.format("%1$.2f", entity.getMoney()));
                    } else {
                        vInputMoney.setText("");
                    }
                    // The keyboard is requested for the input field before the dialog is shown.
                    KeyBoardUtils.openKeybord(getContext(), vInputMoney);

                    vInputMoneyDialog.show();
                    break;
            }
        }

        /**
         * The dialog and its input field stay null until the first info tap and are then kept for
         * this holder.
         */
        AlertDialog vInputMoneyDialog;
        EditMoneyText vInputMoney;
    }
}
