/*
 * Shows nearby users as a grid, fetched from the server around the device's last known coordinates
 * and optionally filtered by sex. loadPageData and the location event handler copy the coordinates
 * from the application's location helper into shared fields. requestNearbyUsers then builds the
 * query from those fields and the filter state, and fetchUsers replaces the users list and hands
 * it to the base list through update. The bind and click code reads that same list by adapter
 * position. The EventBus registration made in initData is undone in onDestroyView, together with
 * releasing the GPS monitor.
 */
package com.sk.weichat.ui.nearby;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.GpsUtils;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Event;
import com.sk.weichat.bean.User;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.ui.base.BaseListFragment;
import com.sk.weichat.ui.map.MapActivity;
import com.sk.weichat.ui.other.BasicInfoActivity;
import com.sk.weichat.util.DistanceUtils;
import com.sk.weichat.util.GpsStateListener;
import com.sk.weichat.util.GpsMonitor;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CircleImageView;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.ListCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class NearbyGridFragment extends BaseListFragment<NearbyGridFragment.GridHolder> implements GpsStateListener {
    private GpsMonitor gpsMonitor;
    /**
     * Last coordinates copied from the location helper; they are used for the query, for each
     * user's distance and for the map screen, so all three stay consistent.
     */
    double latitude;
    double longitude;
    private List<User> users = new ArrayList<>();
    /**
     * -1 means no sex filter; otherwise it holds the sex code sent to the server, either directly
     * or flipped when sexReversed is true.
     */
    private int sexFilter = -1;
    // 是否和sexFilter的值相反
    private boolean sexReversed = true;

    private boolean isFirstPage;

    @Override
    protected void initData() {
        // Seeds the filter with the user's own sex; combined with sexReversed starting true, the
        // first query asks for the opposite sex (own sex 1 sends sex=0).
        sexFilter = coreManager.getSelf().getSex();
        super.initData();
        findViewById(R.id.mergerStatus).setVisibility(View.GONE);
        EventBus.getDefault().register(this);
        gpsMonitor = new GpsMonitor(getActivity(), this);
    }

    @Override
    public void loadPageData(int currentPage) {
        // Only records the page index; the request itself always asks for page 0 with up to 100
        // users.
        if (currentPage == 0) {
            isFirstPage = true;
        } else {
            isFirstPage = false;
        }

        boolean isOpen = GpsUtils.isLocationEnabled(getActivity());
        // Only warns; the request still goes out with whatever coordinates the location helper
        // last held.
        if (!isOpen) {
            ToastUtil.showToast(getActivity(), "请开启定位功能");
        }
        latitude = MyApplication.getInstance()
                .getLocationHelper()
                .getLatitude();
        longitude = MyApplication.getInstance()
                .getLocationHelper()
                .getLongitude();
        requestNearbyUsers();
        Log.i("nearby", "initDatas:xiangyao1");
    }

    public void requestNearbyUsers() {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", String.valueOf(0));
        params.put("pageSize", 100 + "");
        // 搜附近的人把经纬度传上去
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        // 加过滤
        if (this.sexFilter != -1 && !this.sexReversed) {
            params.put("sex", String.valueOf(this.sexFilter));
        }
        if (this.sexFilter != -1 && this.sexReversed) {
            params.put("sex", String.valueOf(this.sexFilter == 0 ? 1 : 0));
        }
        fetchUsers(params);
        Log.i("nearby", "initDatas:xiangyao2");
    }

    /**
     * Each filter action clears sexReversed so the chosen code is sent unflipped, then reloads
     * from the first page.
     */
    public void showAll() {
        this.sexFilter = -1;
        this.sexReversed = false;
        this.loadPageData(0);
    }

    public void filterMale() {
        this.sexReversed = false;
        this.sexFilter = 1;
        this.loadPageData(0);
    }

    public void filterFemale() {
        this.sexReversed = false;
        this.sexFilter = 0;
        this.loadPageData(0);
    }

    public void openMap() {
        Intent intent = new Intent(this.getContext(), MapActivity.class);
        intent.putExtra("latitude", this.latitude);
        intent.putExtra("longitude", this.longitude);
        this.getContext().startActivity(intent);
    }

    private void applyLeftDrawable(TextView textView, @NonNull Drawable drawableLeft) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size first.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        textView.setCompoundDrawables(drawableLeft, null, null, null);
    }

    private void fetchUsers(HashMap<String, String> params) {
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().NEARBY_USER)
                .params(params)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) { // 成功时
                        // Clearing before adding makes every successful response replace the list
                        // instead of appending; an empty or null result still calls update, which
                        // leaves an empty grid.
                        users.clear();
                        List<User> userList = result.getData();
                        if (userList != null && userList.size() > 0) {
                            for (int i = 0; i < userList.size(); i++) {
                                User nearbyUser = userList.get(i);
                                double distance = DistanceUtils.calculateDistance(latitude, longitude, nearbyUser);
                                // 距离超过30时重新随机设置一个距离
                                if (distance > 30) {
                                    distance = new Random().nextInt(29999) + 1;
                                }
                                nearbyUser.setDistance(distance);
                            }
                            users.addAll(userList);
                        }
                        update(users);
                    }

                    @Override
                    public void onError(Call call, Exception e) { // 失败时
                        // On failure the previous users list is left untouched and only a network
                        // error toast is shown.
                        ToastUtil.showNetError(getActivity());
                    }
                });
    }

    @Override
    public NearbyGridFragment.GridHolder createViewHolder(ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_nearby_grid, viewGroup, false);
        return new GridHolder(itemView);
    }

    @Override
    public void bindViewHolder(NearbyGridFragment.GridHolder holder, int position) {
        // Guards against binding while the list is empty, so get(position) cannot run on an empty
        // list.
        if (this.users == null || this.users.size() <= 0) {
            return;
        }
        User user = this.users.get(position);
        holder.nameText.setText(user.getNickName());
        // 设置头像
        holder.avatarView.setTag(user.getUserId());
        // The default avatar is set before the loader runs, so a reused holder shows the
        // placeholder instead of the previous user's image while the new one loads.
        holder.avatarView.setImageResource(R.drawable.avatar_normal);
        AvatarLoader.getInstance().displayAvatar(user.getNickName(), user.getUserId(), holder.avatarView, true);

        String showDistance = DistanceUtils.formatDistance(user.getDistance());
        user.getAllArea();
        holder.distanceText.setText(showDistance);
        holder.timeText.setText(" " + TimeUtils.formatTime(getActivity(), user.getShowLastLoginTime()));
        Calendar currentDate = Calendar.getInstance();
        Calendar calendarTime = Calendar.getInstance();
        // The birthday is treated as seconds; multiplying by the long 1000L keeps the millisecond
        // value from overflowing int arithmetic.
        calendarTime.setTimeInMillis(user.getBirthday() * 1000L);
        // Age is just the difference in calendar years, so someone whose birthday falls late in
        // the year already counts a year older from the start of that year.
        int age = currentDate.get(Calendar.YEAR) - calendarTime.get(Calendar.YEAR);

        holder.ageText.setText(String.valueOf(age));
        // Sex code 0 gets one background and the woman icon; every other value gets the other
        // background and the man icon.
        holder.ageText.setBackgroundResource(user.getSex() == 0 ? R.drawable.shape_bg_e0c3fc : R.drawable.shape_bg_8ec5fc);
        applyLeftDrawable(holder.ageText, ContextCompat.getDrawable(getContext(), user.getSex() == 0 ? R.drawable.icon_woman_new : R.drawable.icon_man_new));

    }

    public void openUserInfo(int index) {
        // The index comes from the holder's adapter position, so it refers to the same users list
        // that bindViewHolder reads.
        String userId = this.users.get(index)
                .getUserId();
        Intent intent = new Intent(getActivity(), BasicInfoActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    public void onGpsStateChanged(boolean gpsEnabled) {
        if (gpsEnabled) {
            // When GPS comes back on, a fresh fix is requested; the grid refreshes only when the
            // resulting event reaches onMessageEvent.
            MyApplication.getInstance()
                    .getLocationHelper()
                    .requestLocation();
        } else {
            Toast.makeText(getActivity(), " 手机GPS关闭,您将无法正常使用需要GPS的功能", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initData, so events no longer reach this fragment once
        // its view is gone.
        EventBus.getDefault()
                .unregister(this);
        if (gpsMonitor != null) {
            gpsMonitor.release();
        }
    }

    // 收到事件后刷新经纬度并重新请求
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(Event.MessageEvent messageEvent) {
        // The current filter fields are kept, so a refresh triggered by an event repeats the last
        // chosen filter at the new position.
        latitude = MyApplication.getInstance()
                .getLocationHelper()
                .getLatitude();
        longitude = MyApplication.getInstance()
                .getLocationHelper()
                .getLongitude();
        Log.i("nearby", "initDatas:xiangyao3");
        requestNearbyUsers();
    }

    class GridHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        ImageView imageView;
        TextView nameText;
        CircleImageView avatarView;
        TextView distanceText;
        TextView timeText;
        TextView ageText;

        GridHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_nearby_grid_root);
            imageView = itemView.findViewById(R.id.iv_nearby_img);
            nameText = itemView.findViewById(R.id.tv_nearby_name);
            avatarView = itemView.findViewById(R.id.iv_nearby_head);
            distanceText = itemView.findViewById(R.id.tv_nearby_distance);
            timeText = itemView.findViewById(R.id.tv_nearby_time);
            ageText = itemView.findViewById(R.id.tv_age);
            // A tap anywhere on the cell opens that user's profile by the holder's current adapter
            // position.
            rootLayout.setOnClickListener(v -> openUserInfo(getAdapterPosition()));
        }
    }
}
