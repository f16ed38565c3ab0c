/*
 * Plain mutable holder for seven string values (vehicle, vehicle name, from and to miles, rate,
 * start rate and rate-up-to), each with a getter and a setter and no parsing or checks.
 */
package com.tordato.cabtreasure;

public class FaresModel {


    /**
     * Capitalised field that setVehicle assigns directly; it is kept apart from vehname.
     */
    private String Vehicle;

    private String frommiles;

    private String tomiles;

    private String rate;

    private String startrate;

    private String rateupto;
    private String vehname;

    public String getVehname() {
        return vehname;
    }

    public void setVehname(String vehname) {
        this.vehname = vehname;
    }

    public String getFrommiles() {
        return frommiles;
    }

    public void setFrommiles(String frommiles) {
        this.frommiles = frommiles;
    }

    public String getTomiles() {
        return tomiles;
    }

    public void setTomiles(String tomiles) {
        this.tomiles = tomiles;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getStartrate() {
        return startrate;
    }

    public void setStartrate(String startrate) {
        this.startrate = startrate;
    }

    public String getRateupto() {
        return rateupto;
    }

    public void setRateupto(String rateupto) {
        this.rateupto = rateupto;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public void setVehicle(String vehicle) {
        Vehicle = vehicle;
    }



}
