/*
 * Lists FM stations with logo, name, current program, listener total and city, and marks the
 * station saved by FMDataDao. That station is read once, in the constructor, and is compared with
 * each row by rid. The matching row shows the logo in the head view with the cover and hides the
 * play icon, and every other row shows the play icon. Views are looked up once per inflated row
 * and kept in the ViewHolder stored on its tag.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.dao.FMDataDao;

import java.util.ArrayList;

public class FmListAdapter extends BaseAdapter {
  private ArrayList<FMBean> fmList;
  private Context mContext;
  /**
   * Taken once from FMDataDao; a station saved later is only picked up when a new adapter is
   * built.
   */
  private FMBean lastFmBean;

  public FmListAdapter(Context context, ArrayList<FMBean> data) {
    this.mContext = context;
    fmList = data;
    lastFmBean = FMDataDao.getFmBean();
  }

  @Override
  public int getCount() {
    // A null list gives an empty list view instead of an exception.
    return fmList == null ? 0 : fmList.size();
  }

  @Override
  public Object getItem(int position) {
    return fmList == null ? null : fmList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fm,
          null);
      viewHolder = new ViewHolder();
      viewHolder.iv_logo = (SimpleDraweeView) convertView
          .findViewById(R.id.iv_logo);
      viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
      viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
      viewHolder.tv_live = (TextView) convertView.findViewById(R.id.tv_live);
      viewHolder.tv_listener = (TextView) convertView
          .findViewById(R.id.tv_listener);
      viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
      viewHolder.iv_head = (SimpleDraweeView) convertView
          .findViewById(R.id.iv_head);
      viewHolder.rl_cover = (RelativeLayout) convertView
          .findViewById(R.id.rl_cover);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    FMBean fmBean = fmList.get(position);
    viewHolder.iv_logo.setImageURI(fmBean.getLogo());
    viewHolder.tv_title.setText(fmBean.getName());
    viewHolder.tv_live.setText("正在直播：" + fmBean.getCurrentProgram());
    // The total is joined to a string, so setText shows the number itself and does not read it as
    // a resource id.
    viewHolder.tv_listener.setText(fmBean.getOnlineNum().getTotal() + "");
    viewHolder.tv_city.setText(fmBean.getCityName());
    Animation rotate = AnimationUtils.loadAnimation(mContext,
          R.anim.anim_circle);
      LinearInterpolator lir = new LinearInterpolator();
      rotate.setInterpolator(lir);
    // Rows are matched only by rid; with no saved station, every row shows the play icon.
    if (lastFmBean != null && fmBean.getRid() == lastFmBean.getRid()) {
      viewHolder.iv_head.setImageURI(fmBean.getLogo());
      viewHolder.iv_play.setVisibility(View.GONE);
      viewHolder.iv_head.setVisibility(View.VISIBLE);
      // Clears any animation left on a recycled head view before the row is shown as the current
      // station.
      viewHolder.iv_head.clearAnimation();
      viewHolder.rl_cover.setVisibility(View.VISIBLE);
    } else {
      // Both views are hidden again, so a recycled row that showed the current station does not
      // keep its head or cover.
      viewHolder.iv_head.setVisibility(View.GONE);
      viewHolder.rl_cover.setVisibility(View.GONE);
      viewHolder.iv_play.setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  class ViewHolder {
    SimpleDraweeView iv_logo;
    ImageView iv_play;
    TextView tv_title;
    TextView tv_live;
    TextView tv_listener;
    TextView tv_city;
    SimpleDraweeView iv_head;
    RelativeLayout rl_cover;
  }
}
