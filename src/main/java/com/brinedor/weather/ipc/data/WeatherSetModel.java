/*
 * Bundles the current weather and the forecast days into one Parcelable, so the main app can send
 * both in a single answer. Each part is written with writeParcelable, which records its class
 * along with its data. The Parcel constructor reads them back in the same order, using each
 * class's loader.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * The current weather and the forecast days, sent together by the main app.
 */
public class WeatherSetModel implements Parcelable {

    private final WeatherModel weatherModel;
    private final WeatherDailyModel dailyModel;

    public WeatherSetModel(WeatherModel weatherModel, WeatherDailyModel dailyModel) {
        this.weatherModel = weatherModel;
        this.dailyModel = dailyModel;
    }

    protected WeatherSetModel(Parcel in) {
        // The read order must match writeToParcel: current weather first, then the days. Either
        // part comes back null if it was written as null.
        this(in.readParcelable(WeatherModel.class.getClassLoader()),
                in.readParcelable(WeatherDailyModel.class.getClassLoader()));
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(weatherModel, flags);
        dest.writeParcelable(dailyModel, flags);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override public WeatherSetModel createFromParcel(Parcel in) {
            return new WeatherSetModel(in);
        }

        @Override public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
