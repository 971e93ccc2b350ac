/*
 * Binds the forecast days to grid cells, each showing the weekday, an icon from WidgetProvider's
 * mapping, and the maximum and minimum temperature. setListData swaps in a new list and redraws
 * every cell. Each bind reads the current WeatherConfig from App, so a unit change shows on the
 * next bind.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The main screen's forecast grid: a cell per day, as the widget's rows show them.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.DayHolder> {

    private final Context context;
    /**
     * Used only for its getWeatherIconRes mapping.
     */
    private final WidgetProvider iconMapping = new WidgetProvider();
    private List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();

    public WidgetAdapter(Context context) {
        this.context = context;
    }

    public void setListData(List<WeatherDailyModel.WeatherDailyInfo> list) {
        // Keeps the caller's list itself rather than a copy; a null list would fail in
        // getItemCount.
        days = list;
        notifyDataSetChanged();
    }

    @Override public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false));
    }

    @Override public void onBindViewHolder(DayHolder holder, int position) {
        WeatherDailyModel.WeatherDailyInfo day = days.get(position);
        WeatherConfig config = App.getInstance().getConfig();
        // No settings yet, or unit 0, means Celsius; any other unit means Fahrenheit.
        boolean celsius = config == null || config.getTemperatureUnit() == 0;
        holder.week.setText(DateUtil.formatWeekday(day.getDt()));
        holder.icon.setImageResource(iconMapping.getWeatherIconRes(day.getWeatherIconID()));
        // The int cast truncates toward zero: 23.9 becomes 23, -0.5 becomes 0, and a tempMax of 20
        // shown in Fahrenheit becomes 68°. Locale.ENGLISH keeps the digits ASCII.
        holder.temp.setText(String.format(Locale.ENGLISH, "%d°/%d°",
                (int) (celsius ? day.getTempMax() : day.getTempMaxFah()),
                (int) (celsius ? day.getTempMin() : day.getTempMinFah())));
    }

    @Override public int getItemCount() {
        return days.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView week;
        final ImageView icon;
        final TextView temp;

        DayHolder(View itemView) {
            super(itemView);
            week = itemView.findViewById(R.id.item_week);
            icon = itemView.findViewById(R.id.item_weather);
            temp = itemView.findViewById(R.id.item_temp);
        }
    }
}
