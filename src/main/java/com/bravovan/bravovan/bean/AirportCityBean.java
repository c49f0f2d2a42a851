/*
 * Mirrors a three-level response shape, air_stations_list_response then stations then station,
 * which ends in a list of AirportCity entries. Reaching the list takes
 * getAir_stations_list_response().getStations().getStation(), and any step returns null while
 * unset.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;

public class AirportCityBean {

    private AirStationsList air_stations_list_response;

    public AirStationsList getAir_stations_list_response() {
        return air_stations_list_response;
    }

    public void setAir_stations_list_response(AirStationsList air_stations_list_response) {
        this.air_stations_list_response = air_stations_list_response;
    }

    /**
     * An inner (non-static) class, so every instance is tied to an enclosing AirportCityBean;
     * Stations below works the same way.
     */
    public class AirStationsList {

        private Stations stations;

        public Stations getStations() {
            return stations;
        }

        public void setStations(Stations stations) {
            this.stations = stations;
        }
    }

    public class Stations {

        private ArrayList<AirportCity> station;

        public ArrayList<AirportCity> getStation() {
            return station;
        }

        public void setStation(ArrayList<AirportCity> station) {
            this.station = station;
        }
    }

}
