/*
 * Turns one car detail JSON response into lists the detail screen reads. setJson wraps each "list"
 * entry as an ItemCarRaw, sorts its position and speed into the image or video list, and reads the
 * "pg" array into allSpeeds. It then builds lstTime: six "HH:mm" marks going back in 3-minute
 * steps from the last item's time. getJson takes a "HH:mm-HH:mm" range and returns the image and
 * video records whose time falls inside it. setJson must run before getJson; otherwise lstItem is
 * empty.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.map.MapUtil;
import com.belroria.roadleader.view.inter.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCarDetailManager {
    public String TAG = "ItemCarDetailManager";
    /**
     * getJson and setJson cast every element to ItemCarRaw, so only ItemCarRaw items may be added.
     * setJson appends without clearing, so calling it again adds to the earlier lists.
     */
    public LinkedList<Item> lstItem = new LinkedList<Item>();
    /**
     * Holds the six time marks built at the end of setJson, latest first.
     */
    public LinkedList<String> lstTime = new LinkedList<String>();

    private LinkedList<GPSSpeed> imgSpeeds = new LinkedList<GPSSpeed>();
    private LinkedList<GPSSpeed> videoSpeeds = new LinkedList<GPSSpeed>();
    private LinkedList<GPSSpeed> allSpeeds;

    public void setJson(JSONObject js) {
        try {
            // A JSONException partway through stops the loop; items read so far are kept and
            // allSpeeds is left unassigned.
            JSONArray array = js.getJSONArray("list");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                ItemCarRaw item = new ItemCarRaw(object);
                lstItem.add(item);
                // getSpeed handles its own JSONException, but a NumberFormatException from a
                // non-numeric value is caught by neither handler and leaves setJson.
                getSpeed(object);
            }


            // The "pg" array is converted by MapUtil.getLineList; a missing array is passed on as
            // null.
            allSpeeds = MapUtil.getLineList(js.optJSONArray("pg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //get last time
        int count = lstItem.size();
        // With no items, lstTime stays empty.
        if (count == 0) {
            return;
        }
        ItemCarRaw item_last = (ItemCarRaw) lstItem.get(count - 1);
        String time = item_last.getLastTime();
        lstTime.add(time);

        // Example: a last time of "10:07:20" rounds up to "10:08", then this loop adds "10:05",
        // "10:02", "09:59", "09:56" and "09:53".
        for (int i = 0; i < 5; i++) {
            time = time_dec_2(time);
            lstTime.add(time);
        }
    }

    public JSONObject getJson(String time_range) {
        JSONObject jsDetail = new JSONObject();
        JSONArray array_images = new JSONArray();
        try {
            jsDetail.put("images", array_images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int nImgsCount = 0;
        // Expects "HH:mm-HH:mm"; a range without "-" throws ArrayIndexOutOfBoundsException.
        String[] time = time_range.split("-");
        for (Item entry : lstItem) {
            ItemCarRaw item = (ItemCarRaw) entry;
            // String comparison works because times are zero-padded "HH:mm:ss", and both ends are
            // inclusive. For "10:02-10:05", "10:03:15" matches but "10:05:30" does not, because it
            // sorts after "10:05:00".
            if (item.strTime.compareTo(time[1] + ":00") <= 0 && item.strTime.compareTo(time[0] + ":00") >= 0) {
                try {
                    // rt 1 entries are appended to images. For rt 2, each match replaces "video",
                    // so the last one in list order wins, and other rt values are ignored.
                    if (item.nRT == 1)
                        array_images.put(nImgsCount++, item.jsData);
                    else if (item.nRT == 2) {
                        jsDetail.put("video", item.jsData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsDetail;
    }

    public String time_dec_2(String time) {
        String result = "";
        SimpleDateFormat sDateFormat = null;
        try {
            sDateFormat = new SimpleDateFormat("HH:mm");
            Date date = sDateFormat.parse(time);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar wraps across midnight, so "00:01" gives "23:58"; an unparsable input
            // returns "".
            cal.add(Calendar.MINUTE, -3);

            result = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ItemCarRaw implements Item {
        public JSONObject jsData;
        public String strTime;
        public int nRT;


        public ItemCarRaw(JSONObject json) {
            this.jsData = json;
            // A missing "t" leaves strTime as "", which falls outside any range in getJson.
            strTime = getTime();
            try {
                // A missing "rt" leaves nRT at 0, which getJson ignores.
                nRT = jsData.getInt("rt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String getTime() {
            String result = "";
            try {
                result = jsData.getString("t");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        public String getLastTime() {
            String result = "";
            String t;
            SimpleDateFormat sDateFormat = null;

            try {
                t = jsData.getString("t");
                sDateFormat = new SimpleDateFormat("HH:mm:ss");
                Date date = sDateFormat.parse(t);

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Rounds up to the next whole minute: "10:07:20" becomes "10:08", while "10:07:00"
                // stays "10:07" and "23:59:30" wraps to "00:00".
                if (cal.get(Calendar.SECOND) != 0) {
                    cal.set(Calendar.SECOND, 0);
                    cal.add(Calendar.MINUTE, 1);
                }

                result = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;

        }
    }

    private void getSpeed(JSONObject object) {
        try {
            String g = object.getString("g");
            String[] gpsx = g.split(",");
            // Unlike some other coordinate strings in this package, g is read latitude first and
            // longitude second.
            double lat = Double.parseDouble(gpsx[0]);
            double lng = Double.parseDouble(gpsx[1]);
            double speed = Double.parseDouble(object.getString("as"));
            LatLng latLng = new LatLng(lat, lng);
            GPSSpeed gpsSpeed = new GPSSpeed(latLng, speed);
            // "1" marks an image point and any other value a video point. A missing "g", "as" or
            // "rt" throws JSONException, which is caught, so that point is skipped.
            if (object.getString("rt").equals("1")) {
                imgSpeeds.add(gpsSpeed);
            } else {
                videoSpeeds.add(gpsSpeed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LinkedList<GPSSpeed> getImgSpeeds() {
        return imgSpeeds;
    }

    public LinkedList<GPSSpeed> getVideoSpeeds() {
        return videoSpeeds;
    }

    public LinkedList<GPSSpeed> getAllSpeeds() {
        return allSpeeds;
    }

    public void setAllSpeeds(LinkedList<GPSSpeed> allSpeeds) {
        this.allSpeeds = allSpeeds;
    }
}
