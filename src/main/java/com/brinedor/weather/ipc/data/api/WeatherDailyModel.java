/*
 * Holds the forecast days and carries them across processes as a typed list of WeatherDailyInfo.
 * Each WeatherDailyInfo writes its time, maximum, minimum and icon as fixed primitive fields. The
 * nested type also converts its Celsius values to Fahrenheit on demand. The list order is kept
 * through the parcel, so the first day written is the first day read.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The forecast days as the main app sends them, first day first.
 */
public class WeatherDailyModel implements Parcelable {

    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    protected WeatherDailyModel(Parcel in) {
        // createTypedArrayList pairs with writeTypedList below: first the count, then each day
        // through WeatherDailyInfo.CREATOR.
        this(in.createTypedArrayList(WeatherDailyInfo.CREATOR));
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(weathers);
    }

    public static final Creator<WeatherDailyModel> CREATOR = new Creator<WeatherDailyModel>() {
        @Override public WeatherDailyModel createFromParcel(Parcel in) {
            return new WeatherDailyModel(in);
        }

        @Override public WeatherDailyModel[] newArray(int size) {
            return new WeatherDailyModel[size];
        }
    };

    /**
     * One day: dt in Unix seconds, temperatures in °C.
     */
    public static class WeatherDailyInfo implements Parcelable {

        /**
         * Unix seconds; DateUtil multiplies this by 1000 to build a Date.
         */
        private final long dt;
        private final double tempMax;
        private final double tempMin;
        private final int weatherIconID;

        public WeatherDailyInfo(long dt, double tempMax, double tempMin, int weatherIconID) {
            this.dt = dt;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.weatherIconID = weatherIconID;
        }

        protected WeatherDailyInfo(Parcel in) {
            // The argument order follows writeToParcel: dt as a long, then tempMax and tempMin as
            // doubles, then the icon id. Swapping the two doubles would swap maximum and minimum
            // without any error.
            this(in.readLong(), in.readDouble(), in.readDouble(), in.readInt());
        }

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            // tempMax * 9 is evaluated first as a double, so 9 / 5 never becomes integer 1. For
            // example, 25 °C gives 25 * 9 / 5 + 32 = 77.
            return tempMax * 9 / 5 + 32;
        }

        public double getTempMinFah() {
            return tempMin * 9 / 5 + 32;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(dt);
            dest.writeDouble(tempMax);
            dest.writeDouble(tempMin);
            dest.writeInt(weatherIconID);
        }

        public static final Creator<WeatherDailyInfo> CREATOR = new Creator<WeatherDailyInfo>() {
            @Override public WeatherDailyInfo createFromParcel(Parcel in) {
                return new WeatherDailyInfo(in);
            }

            @Override public WeatherDailyInfo[] newArray(int size) {
                return new WeatherDailyInfo[size];
            }
        };
    }
}
