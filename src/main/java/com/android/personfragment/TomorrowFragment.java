/*
 * Shows tomorrow's private-education time slots in a twelve-cell grid and lets a verified user
 * open or close a slot or view its booking. requestNet(1) fetches the slot list whenever the
 * fragment is created, resumed or shown again. The reply lands in apiOnSuccess, which hands the
 * list and a verification flag to MyAdapter and redraws. getView matches each cell's hour label
 * against every slot's start hour and styles the cell's state label, whose text then decides what
 * a tap does: confirm and open, confirm and close, or open a booking details screen. Open and
 * close replies come back through a per-request callback that points mtv_state at the tapped cell
 * before the shared handler restyles it.
 */
package com.android.personfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pelveno.BookingDetailsAty;
import com.android.pelveno.BookingDetailsPerAty;
import com.android.pelveno.R;
import com.android.fragment.BaseFragment;
import com.android.modle.PrivateEducationDetailModle;
import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.pasing.PrivateEducationPasing;
import com.android.util.SettingUtils;
import com.android.util.TimeUtils;
import com.android.util.Utils;
import com.android.view.CustomDialog;
import com.android.view.RoundImageView;
import com.pelveno.application.PelveNoApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：私教明天
 */

public class TomorrowFragment extends BaseFragment {
    /**
     * Bound by ViewUtils.inject in onCreateView, so it is null until then; onActivityCreated uses
     * it and relies on the framework calling onCreateView first.
     */
    @ViewInject(R.id.my_tomorrowgridview)
    private GridView mGridView;

    /**
     * Latest slot list. Each successful list reply replaces it with a new list rather than
     * clearing it, and passes it to the adapter, which keeps its own reference.
     */
    private List<PrivateEducationDetailModle> data = new ArrayList<>();
    private MyAdapter adapter;
    private Intent intent;
    /**
     * Read once from SettingUtils under "access_token" with a null default and sent with every
     * request, so a missing token is passed on as null.
     */
    private String token;
    private PelveNoApplication myApp;
    /**
     * Shared request whose callback is this fragment; here it is used only for list fetches, while
     * each open or close tap builds a fresh request.
     */
    private NetworkRequest request = new NetworkRequest(this);
    private Gson gson = new Gson();
    /**
     * The state label of the cell whose open/close reply (1019/1020) is being handled; each
     * request's own callback sets it before handing the reply on.
     */
    private TextView mtv_state;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tomorrowfrag_view, container, false);
        ViewUtils.inject(this, view);
        SettingUtils instance = SettingUtils.getInstance(getActivity());
        token = instance.getValue("access_token", null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a booking details activity fetches the list
        // again.
        requestNet(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestNet(1);
        myApp = (PelveNoApplication) getActivity().getApplicationContext();
        // The adapter starts with the fragment's empty list; setData later swaps in each fetched
        // list.
        adapter = new MyAdapter(data);
        mGridView.setAdapter(adapter);
        // Turns a confirmed open or close choice into a server request for that cell's time
        // window.
        adapter.setOnclick(new OnClickBtn() {
            @Override
            public void click(int position, TextView mtv_state, String state, String time) {
                // Each open or close request gets its own callback, so its reply (1019/1020)
                // restyles the cell it was sent for, whatever order the replies come in.
                NetworkRequest request = new NetworkRequest(new CellCallBack() {
                    public void apiOnSuccess(int key, String strMsg) {
                        TomorrowFragment.this.mtv_state = mtv_state;
                        TomorrowFragment.this.apiOnSuccess(key, strMsg);
                    }
                });
                // Splits the slot label at its first '-': "9:00-10:00" gives begin "9:00" and end
                // "10:00". A label with no '-' makes indexOf -1 and substring throws.
                int indexOf = time.indexOf("-");
                String begin = time.substring(0, indexOf);
                String end = time.substring(indexOf + 1, time.length());
                if (state.equals("open")) {
                    // TimeUtils.getAppointTime gets offset 1 and the two clock strings; element 0
                    // is sent as the start and element 1 as the end, and the call is made twice
                    // with the same arguments.
                    request.openEducation(APIKey.OPENPRIVATEEDUCATION, token, TimeUtils.getAppointTime(1, begin, end)[0], TimeUtils.getAppointTime(1, begin, end)[1]);
                } else if (state.equals("close")) {
                    request.closeEducation(APIKey.CLOSEPRIVATEEDUCATION, token, TimeUtils.getAppointTime(1, begin, end)[0], TimeUtils.getAppointTime(1, begin, end)[1]);
                }
            }
        });
    }

    //你是否隐藏当前Fragment
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment again triggers a reload; hiding it does nothing.
        if (!hidden) {
            requestNet(1);
        }
    }

    private void requestNet(int offset) {
        // Utils.getAppointTime(offset) yields a two-element array used as the query's start and
        // end; every caller here passes 1.
        String[] appointTime = Utils.getAppointTime(offset);
        request.obtainEducationList(APIKey.GETEDUCATIONLIST, token, appointTime[0], appointTime[1]);
    }

    @Override
    public void apiOnFailure(int key, String strMsg) {
        super.apiOnFailure(key, strMsg);
    }

    @Override
    public void apiOnSuccess(int key, String strMsg) {
        super.apiOnSuccess(key, strMsg);
        // List replies refresh the whole grid, while open and close replies restyle only the cell
        // that mtv_state currently points at.
        switch (key) {
            //请求明天私教数据的
            case APIKey.GETEDUCATIONLIST:
                Log.e("bell", "明天私教列表=" + strMsg);
                try {
                    // Runs before parsing, so it happens even when the reply is malformed or
                    // carries a non-zero code.
                    releaseScreen();
                    PrivateEducationPasing json = gson.fromJson(strMsg, PrivateEducationPasing.class);
                    // Only code 0 changes anything; any other code leaves the old list and flag on
                    // screen without a message.
                    if (json.getCode() == 0) {
                        data = json.getData().getList();
                        // The adapter flag is a string: "true" only when the application's status
                        // equals the literal checked here, otherwise "false". The click handler
                        // reads it before allowing any action.
                        if (myApp.getVertifyStatus().equals("已通过")) {
                            adapter.setVertifyStatus("true");
                        } else {
                            adapter.setVertifyStatus("false");
                        }
                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            //明天开启预约
            case APIKey.OPENPRIVATEEDUCATION:
                Log.e("bell", "明天开启预约=" + strMsg);
                try {
                    JSONObject object = new JSONObject(strMsg);
                    // getString returns the code as text even when the JSON holds a number, so a
                    // numeric 0 still matches "0".
                    if (object.getString("code").equals("0")) {
                        mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
                        // The waiting text matters beyond looks: the next tap on this cell reads
                        // it and offers closing instead of opening.
                        mtv_state.setText(getResources().getText(R.string.wating));
                        mtv_state.setTextColor(getResources().getColor(R.color.date_color));
                    } else {
                        // A non-zero code shows the server's "extra" message and leaves the cell
                        // unchanged.
                        showLongToast(object.getString("extra"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            //明天关闭预约
            case APIKey.CLOSEPRIVATEEDUCATION:
                Log.e("bell", "明天关闭预约=" + strMsg);
                try {
                    JSONObject object = new JSONObject(strMsg);
                    if (object.getString("code").equals("0")) {
                        mtv_state.setBackgroundResource(R.drawable.training_date_btn_1);
                        // This literal must stay identical to the one the click handler compares
                        // against, or the cell can no longer be reopened by a tap.
                        mtv_state.setText("开启");
                        mtv_state.setTextColor(getResources().getColor(R.color.redtv_color));
                    } else {
                        showLongToast(object.getString("extra"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //明天接口
    private interface OnClickBtn {
        /**
         * Receives the tapped cell's position, its state label, "open" or "close", and the cell's
         * time text such as "9:00-10:00".
         */
        void click(int position, TextView mtv_state, String state, String time);
    }

    /**
     * Grid adapter over tomorrow's slot list; vertifyStatus gates every tap, and onclick is the
     * fragment's callback set once after construction.
     */
    private class MyAdapter extends BaseAdapter {
        private List<PrivateEducationDetailModle> data;
        private OnClickBtn onclick;
        /**
         * Null until the first successful list reply sets "true" or "false"; while it is null or
         * empty, taps on any cell do nothing.
         */
        private String vertifyStatus;

        public List<PrivateEducationDetailModle> getData() {
            return data;
        }

        public void setData(List<PrivateEducationDetailModle> data) {
            this.data = data;
        }

        public String getVertifyStatus() {
            return vertifyStatus;
        }

        public void setVertifyStatus(String vertifyStatus) {
            this.vertifyStatus = vertifyStatus;
        }

        public OnClickBtn getOnclick() {
            return onclick;
        }

        public void setOnclick(OnClickBtn onclick) {
            this.onclick = onclick;
        }

        public MyAdapter(List<PrivateEducationDetailModle> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // The grid always has twelve cells whatever the list size; a cell with no matching
            // slot keeps the styling Utils.timePading gives it.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up child views only for a new cell; a recycled cell reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.person_item, null);
                holder.mtv_time = (TextView) convertView.findViewById(R.id.wait_datingtime);
                holder.mtv_state = (TextView) convertView.findViewById(R.id.wait_dating);
                holder.mlayout = (FrameLayout) convertView.findViewById(R.id.wait_neworderlayout);
                holder.ming_headpic = (RoundImageView) convertView.findViewById(R.id.wait_neworderpic);
                holder.mtv_neworder = (TextView) convertView.findViewById(R.id.wait_newordertv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Utils.timePading receives the position and both labels; the hour matching below
            // reads the time label's text after this call, so it must come first.
            Utils.timePading(holder.mtv_time, position, holder.mtv_state);
            // A recycled cell drops the overlay and badge of the slot it showed before.
            holder.mlayout.setVisibility(View.GONE);
            holder.mtv_neworder.setVisibility(View.VISIBLE);
            //时间段文字如9:00-10:00，取冒号位置用于截出小时
            String time_string = holder.mtv_time.getText().toString();
            int indexOf = time_string.indexOf(":");

            // Every slot is checked against this cell, and when several match, the last one in the
            // list decides the styling.
            for (PrivateEducationDetailModle modle : data) {
                String startTime = modle.getStartTime();
                // startTime must be a numeric string; it is parsed to a long and turned into an
                // hour string, and a non-numeric value throws NumberFormatException out of
                // getView.
                String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
                // When the slot hour has a leading zero and the label does not start with "1", the
                // label's hour gets a "0" prefix: "9:00-10:00" yields "9", compared as "09".
                // Otherwise the bare prefix is compared, such as "14" against "14".
                if (hhtime.substring(0, 1).equals("0") && !time_string.substring(0, 1).equals("1")) {
                    if (("0" + time_string.substring(0, indexOf)).equals(hhtime) && modle.getStatus().equals("open")) {
                        holder.mtv_state.setVisibility(View.VISIBLE);
                        holder.mlayout.setVisibility(View.GONE);
                        holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
                        holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
                        holder.mtv_state.setText(R.string.wating);
                    } else if (("0" + time_string.substring(0, indexOf)).equals(hhtime) && modle.getStatus().equals("request")) {
                        // For a pending request the avatar overlay replaces the state label; the
                        // hidden label still gets the text "request" so the click handler can
                        // recognise this cell.
                        holder.mlayout.setVisibility(View.VISIBLE);
                        holder.mtv_state.setVisibility(View.GONE);
                        holder.ming_headpic.setImageUrl(modle.getPhoto());
                        holder.mtv_state.setText("request");
                    } else if (("0" + time_string.substring(0, indexOf)).equals(hhtime) && modle.getStatus().equals("reserved")) {
                        holder.mlayout.setVisibility(View.VISIBLE);
                        holder.mtv_state.setVisibility(View.GONE);
                        holder.ming_headpic.setImageUrl(modle.getPhoto());
                        holder.mtv_state.setText("reserved");
                        // Reserved cells also hide the new-order badge, which the reset above
                        // shows for every other cell.
                        holder.mtv_neworder.setVisibility(View.GONE);
                    }
                } else {
                    // Same three cases as above, but the label's hour prefix is compared without
                    // padding.
                    if (time_string.substring(0, indexOf).equals(hhtime) && modle.getStatus().equals("open")) {
                        holder.mtv_state.setVisibility(View.VISIBLE);
                        holder.mlayout.setVisibility(View.GONE);
                        holder.mtv_state.setBackgroundResource(R.drawable.training_date_btn_2);
                        holder.mtv_state.setTextColor(getResources().getColor(R.color.divider_color));
                        holder.mtv_state.setText(R.string.wating);
                    } else if (time_string.substring(0, indexOf).equals(hhtime) && modle.getStatus().equals("request")) {
                        holder.mlayout.setVisibility(View.VISIBLE);
                        holder.mtv_state.setVisibility(View.GONE);
                        holder.ming_headpic.setImageUrl(modle.getPhoto());
                        holder.mtv_state.setText("request");
                    } else if (time_string.substring(0, indexOf).equals(hhtime) && modle.getStatus().equals("reserved")) {
                        holder.mlayout.setVisibility(View.VISIBLE);
                        holder.mtv_state.setVisibility(View.GONE);
                        holder.ming_headpic.setImageUrl(modle.getPhoto());
                        holder.mtv_state.setText("reserved");
                        holder.mtv_neworder.setVisibility(View.GONE);
                    }
                }
            }

            final ViewHolder myholder = holder;
            // A new listener is attached on every bind, so it always uses this cell's current
            // holder and position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens until the verification flag is known; "false" shows a notice
                    // instead of acting.
                    if (!TextUtils.isEmpty(getVertifyStatus())) {
                        if (vertifyStatus.equals("true")) {
                            // The state label's text is the only state consulted: the open
                            // literal, the waiting string, "request" or "reserved"; any other text
                            // does nothing.
                            String state_string = myholder.mtv_state.getText().toString();
                            if (state_string.equals("开启")) {
                                CustomDialog dialog = new CustomDialog(
                                        getActivity(),
                                        R.style.mystyle,
                                        R.layout.customdialog,
                                        "接单开启提醒",
                                        "确定要打开该时间接订单吗？");
                                dialog.setOnButtonSureClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The sure button only sends the request; the label is
                                        // restyled later, when the server replies with code 0.
                                        if (onclick != null) {
                                            onclick.click(position, myholder.mtv_state, "open", myholder.mtv_time.getText().toString());
                                        }
                                    }
                                });
                                dialog.show();
                            } else if (state_string.equals(getResources().getString(R.string.wating))) {
                                CustomDialog dialog = new CustomDialog(
                                        getActivity(),
                                        R.style.mystyle,
                                        R.layout.customdialog,
                                        "接单关闭提醒",
                                        "确定要关闭该时间的接订单？");
                                dialog.setOnButtonSureClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (onclick != null) {
                                            onclick.click(position, myholder.mtv_state, "close", myholder.mtv_time.getText().toString());
                                        }

                                    }
                                });
                                dialog.show();
                            } else if (state_string.equals("request")) {
                                String time_string = myholder.mtv_time.getText().toString();
                                int indexOf = time_string.indexOf(":");
                                // Unlike getView, both the padded and unpadded hour are tried
                                // without the leading-"1" check, and each matching request slot
                                // starts its own BookingDetailsPerAty with that slot's id.
                                for (PrivateEducationDetailModle modle : data) {
                                    String startTime = modle.getStartTime();
                                    String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
                                    if (("0" + time_string.substring(0, indexOf)).equals(hhtime)
                                            && modle.getStatus().equals("request")) {
                                        intent = new Intent(getActivity(), BookingDetailsPerAty.class);
                                        intent.putExtra("id", modle.getPrivateEducationId());
                                        startActivity(intent);
                                    } else if (time_string.substring(0, indexOf).equals(hhtime)
                                            && modle.getStatus().equals("request")) {
                                        intent = new Intent(getActivity(), BookingDetailsPerAty.class);
                                        intent.putExtra("id", modle.getPrivateEducationId());
                                        startActivity(intent);
                                    }
                                }

                            } else if (state_string.equals("reserved")) {
                                String time_string = myholder.mtv_time.getText().toString();
                                int indexOf = time_string.indexOf(":");
                                for (PrivateEducationDetailModle modle : data) {
                                    String startTime = modle.getStartTime();
                                    String hhtime = TimeUtils.paserSpecialTime(Long.parseLong(startTime));
                                    if (("0" + time_string.substring(0, indexOf)).equals(hhtime) && modle.getStatus().equals("reserved")) {
                                        // A matching reserved slot opens BookingDetailsAty,
                                        // passing its private-education id as "id".
                                        intent = new Intent(getActivity(), BookingDetailsAty.class);
                                        intent.putExtra("id", modle.getPrivateEducationId());
                                        startActivity(intent);
                                    } else if (time_string.substring(0, indexOf).equals(hhtime) && modle.getStatus().equals("reserved")) {
                                        intent = new Intent(getActivity(), BookingDetailsAty.class);
                                        intent.putExtra("id", modle.getPrivateEducationId());
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            // Unverified account: a notice dialog that does not close on a touch
                            // outside it.
                            CustomDialog dialog = new CustomDialog(getActivity(), R.style.mystyle, R.layout.customikowndialog, "接单开启提醒", "你的账户还未通过官方认证，无法发布课程，请耐心等待。");
                            dialog.setCanceledOnTouchOutside(false);
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one cell's child views: the time label, the state label, the avatar overlay and its
     * picture, and the new-order badge.
     */
    static class ViewHolder {
        TextView mtv_time;
        TextView mtv_state;
        FrameLayout mlayout;
        RoundImageView ming_headpic;
        TextView mtv_neworder;
    }
}
