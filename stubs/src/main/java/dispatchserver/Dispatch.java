// Stands in for the taxi company's dispatch server: the answers it gives to the app's hub
// invocations and TCP lines, computed from each request, from stubs/dispatchserver-data.json and
// from what drivers told it (positions, bids, jobs offered, pre-jobs).
package dispatchserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the app's hub invocations through hub and its TCP lines through text. It draws on the
 * data file read in the constructor and on state kept across calls: jobs by id, pre-jobs per
 * driver, a zone queue in order of arrival, zone bids and stop counts. A reported position moves
 * the driver to the end of the nearest zone's queue when his zone changes. Job offers from control
 * pushes are merged in through offered, and new jobs are numbered upward from 9000. hub, text,
 * offered and transaction are synchronized, so threads share this state one call at a time.
 */
final class Dispatch {

    static final class Driver { String id, no, name, vehicle, password; }
    static final class Zone { String id, name; double lat, lng; int j15, j30; }
    static final class Band { String vehicle; double from, to, rate, start, upto; }
    static final class Shift { String driver, from, to; }
    static final class Data {
        String version, arrivalWaiting;
        List<Driver> drivers; List<String> vehicles, accountCharges; List<Zone> zones; List<Band> fares;
        List<Shift> shifts; List<JsonObject> jobs;
        double waitingPerMin, stopCharge;
        JsonObject meter, payment, settings;
    }

    /** One push to a driver: hub method name and its argument. */
    record Push(String name, Object arg) {}

    static Push push(String name, Object arg) { return new Push(name, arg); }

    private final Data data;
    private final String base;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> preJobs = new HashMap<>();
    /** Driver id to zone id, in the order the drivers entered their zones (the rank). */
    private final Map<String, String> queue = new LinkedHashMap<>();
    private final Map<String, String> bids = new HashMap<>();
    private final Map<String, Integer> stops = new HashMap<>();
    private int nextJob = 9000, nextTransaction = 1;

    Dispatch(Path dataFile, String base) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        this.base = base;
        for (JsonObject j : data.jobs) jobs.put(s(j, "JobId"), j);
    }

    /** The pushes that answer hub method {@code m} invoked by {@code driver} with argument {@code a}; null for a method the hub lacks. */
    synchronized List<Push> hub(String driver, String m, String a) {
        String[] f = a.split("=", -1);
        switch (m) {
            case "LatLong": return latLong(a);
            case "requestRingback": {
                String mob = "-".equals(f[2]) ? s(job(f[0]), "Mob") : f[2];
                return List.of(push("responseRingback", mob.isEmpty() ? "fail:No number for " + f[1] : "success:Calling " + f[1] + " on " + mob));
            }
            case "requestPlotsDetails": case "requestBidDetails": return List.of(push(m.equals("requestBidDetails") ? "bidDetails" : "plotDetails", plotDetails(json(a))));
            case "requestDriverBid": case "requestdriverJobBid": return List.of(push("driverBid", bid(a)));
            case "requestMeterType": {
                JsonObject o = new JsonObject();
                o.add("vehiclelist", new Gson().toJsonTree(data.vehicles));
                return List.of(push("meterType", o.toString()));
            }
            case "requestAddStops": {
                int n = stops.merge(f[2], 1, Integer::sum);
                JsonObject o = new JsonObject();
                o.addProperty("stopsCount", String.valueOf(n));
                o.addProperty("fares", money(num(s(job(f[2]), "Fare")) + n * data.stopCharge));
                return List.of(push("AddStops", o.toString()));
            }
            case "requestJudoPaymentUrl": {
                JsonObject o = json(a);
                return List.of(push("judoPaymentUrl", base + "/ConfirmTransaction?jobId=" + enc(s(o, "jobId")) + "&amount=" + enc(s(o, "amount"))));
            }
            case "requestBidding": return List.of(push("biddingList", text(a)));
            case "requestPlotsBiddingDetails": {
                JsonArray list = new JsonArray();
                String plot = s(json(a), "PlotName");
                for (JsonObject j : openJobs(plot)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("PlotId", zoneIn(plot) == null ? "0" : zoneIn(plot).id);
                    o.addProperty("PlotName", plot);
                    o.addProperty("JobId", s(j, "JobId"));
                    o.addProperty("PickupAddress", s(j, "Pickup"));
                    o.addProperty("DropOff", s(j, "Destination"));
                    list.add(o);
                }
                return List.of(push("biddingList", list.toString()));
            }
            case "requestmakepayment": case "requestmakepaymentByGateway": return List.of(push("makePayment", text(a)));
            case "requestAllDrivers": {
                List<String> list = new ArrayList<>();
                for (Driver d : data.drivers) list.add(d.id + "," + d.no + "," + d.name + "," + d.vehicle);
                return List.of(push("driverList", list));
            }
            case "requestShiftLogin": return List.of(push("shiftLogin", shiftLogin(f[1], f[3])));
            case "requestFlagDown": {
                String id = newJob(f[1], f[2], f[3], "", f[6], f[7]);
                return List.of(push("flagDown", id + "," + meter(job(id))));
            }
            case "requestChangeDestination": return List.of(push("changeDestination", text(a)));
            case "requestChangePlot": return List.of(push("changePlot", text(a)));
            case "requestSelectAsDirected": return List.of(push("selectAsDirected", text(a)));
            case "requestNavigation": return List.of(push("navigation", coordinates(f[1].replace('+', ' '), f[2])));
            case "requestAccountCharges": {
                boolean account = !s(job(f[1]), "Account").isEmpty();
                return List.of(push("AccountCharges", account ? "charges=" + String.join("=", data.accountCharges) : "nocharges"));
            }
            case "requestDriverSettings": return List.of(push("driverSettings", settings(f[1])));
            case "requestPaymentSummary": return List.of(push("paymentSummary", paymentSummary(f[1], a)));
            case "requestPreJobs": return List.of(push("preJobsList", new Gson().toJson(preJobs.getOrDefault(f[1], List.of()))));
            case "requestPayLater": return List.of(push("payLater", "true"));
            case "requestMakeSignature": {
                // "jaction={...}", or Base64 of "jaction={...}=<png length>=<png>" when signed
                String text = a.startsWith("jaction=") ? a : new String(Base64.getMimeDecoder().decode(a), StandardCharsets.ISO_8859_1);
                int end = text.indexOf("}=");
                String id = s(json(text.substring(8, end < 0 ? text.length() : end + 1)), "JobId");
                return List.of(push("makeSignature", jobs.containsKey(id) ? "true" : "failed:Unknown job " + id));
            }
            case "actionButton": return List.of(actionButton(f));
            case "requestArrive": return List.of(push("jobArrived", "true"));
            case "requestViadetails": {
                JsonObject o = json(a.substring(a.indexOf('=') + 1)), j = job(s(o, "JobId"));
                o.addProperty("Name", s(j, "Cust"));
                o.addProperty("MobileNo", s(j, "Mob"));
                return List.of(push("viadetails", o.toString()));
            }
            case "requestRejectJobAuth":
                job(f[1]).addProperty("Did", "");
                return List.of(push("RejectJobAuth", "true"), push("rejectJobStatus", "auth status=yes"));
            case "fojActionButton":
                if (f[3].equals("16")) assign(f[1], f[2]);
                return List.of(push(f[3].equals("16") ? "fojJobAccepted" : "fojJobRejected", "true"));
            case "fojJobStart": {
                // a job since allocated to another driver is no longer his to start
                String other = s(job(f[1]), "Did");
                return List.of(push("fojJobStarted", String.valueOf(other.isEmpty() || other.equals(f[2]))));
            }
            case "preJobActionButton":
                if (!f[3].equals("17")) removePreJob(f[2], f[1]);
                return List.of(push(f[3].equals("17") ? "preJobAccepted" : "preJobRejected", "true"));
            case "preJobStart":
                removePreJob(f[2], f[1]);
                return List.of(push("preJobStarted", "true"));
            case "requestRecoverJob": return List.of(push("recoverJob", "true"), push("recoverStatus", "yes"));
            case "requestNoPickup": return List.of(push("noPickupAuth", "true"), push("noPickupStatus", "yes"));
            case "requestPob": return List.of(push("jobPob", data.meter.get("symbol").getAsString() + "," + meter(job(f[1]))));
            case "requestClearJob": {
                boolean manual = "jobcharges".equals(s(json(a.substring(a.indexOf('=') + 1)), "JStatus"));
                return List.of(push(manual ? "manualFares" : "jobCleared", "true"));
            }
            case "requestPlots": return List.of(push("plots", text(a)));
            case "requestPlotsBidding": {
                // the driver's own zone comes first, the only one with his rank
                JsonArray list = new JsonArray();
                List<Zone> zones = new ArrayList<>(data.zones);
                zones.sort((x, y) -> Boolean.compare(!x.id.equals(queue.get(f[0])), !y.id.equals(queue.get(f[0]))));
                for (Zone z : zones) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ZoneName", z.name);
                    o.addProperty("J15", String.valueOf(z.j15));
                    o.addProperty("J30", String.valueOf(z.j30));
                    o.addProperty("Drivers", String.valueOf(inZone(z.id).size()));
                    o.addProperty("ZoneId", z.id);
                    o.addProperty("Bid", (int) bids.values().stream().filter(z.id::equals).count());
                    o.addProperty("BidDetails", openJobs(z.name).isEmpty() ? "0" : "1");
                    int rank = inZone(z.id).indexOf(f[0]) + 1;
                    o.addProperty("Rank", rank > 0 ? String.valueOf(rank) : "");
                    list.add(o);
                }
                return List.of(push("plotsBiddings", list.toString()));
            }
            case "requestDriverStatus": return List.of(push("driverStatus", "true"));
            case "requestLogout":
                queue.remove(f[1]);
                bids.remove(f[1]);
                return List.of(push("shiftLogout", "true"));
            // the controller's decision comes later, as a control push of logoutAuthStatus "logout auth status>>yes|no"
            case "requestAuthorizationLogout": return List.of(push("authorizationLogout", "true"));
            case "requestSendingMessage":
                if (a.startsWith("sms=") && f[4].isEmpty()) throw new IllegalArgumentException("No mobile number for job " + f[1]);
                return List.of(push("shiftIncomingMessage", "true"));
            default: return null;
        }
    }

    /** The reply line to one TCP request (also the text of the hub replies that share its form); null for none. */
    synchronized String text(String line) {
        String[] f = line.split("=", -1);
        if (line.startsWith("Lat=")) {
            located(f[5], f[1], f[3]);
            return null;
        }
        if (line.equals("request fares")) {
            List<String> rows = new ArrayList<>();
            for (Band b : data.fares) rows.add(b.vehicle + "," + b.from + "," + b.to + "," + b.rate + "," + b.start + "," + b.upto);
            return String.join(">>", rows);
        }
        if (line.startsWith("request sync Bidding")) return data.settings.get("BiddingType").getAsString();
        if (line.equals("request arrival waiting")) return data.arrivalWaiting;
        if (line.startsWith("request version")) return base + "/CabApp.apk," + (DispatchServer.version != null ? DispatchServer.version : data.version);
        if (line.equals("request as directed")) {
            List<String> rows = new ArrayList<>();
            for (Zone z : data.zones) rows.add(z.id + "," + z.name);
            return String.join(">>", rows);
        }
        if (line.startsWith("select as directed=")) return String.valueOf(zone(f[3]) != null);
        if (line.startsWith("request change address=")) {
            Zone z = zoneIn(f[5]);
            if (z == null) return "false";
            job(f[1]).addProperty("Destination", f[5] + "<<<" + z.name);
            return z.name;
        }
        if (line.startsWith("request plots=")) {
            List<String> rows = new ArrayList<>();
            for (Zone z : data.zones) rows.add(z.name + "," + z.j15 + "," + z.j30 + "," + inZone(z.id).size());
            return String.join(">>", rows);
        }
        if (line.startsWith("request bidding=")) {
            List<String> rows = new ArrayList<>();
            for (Zone z : data.zones) rows.add(z.id + "<<" + z.name + "<<" + openJobs(z.name).size());
            return String.join(">>", rows);
        }
        if (line.startsWith("request makepayment=")) {
            JsonObject r = json(line.substring(line.indexOf('=') + 1));
            String job = s(r, "BookingId");
            // a stored card (token) is charged after 3-D Secure on the ConfirmTransaction page
            if (!s(r, "TokenDetails").isEmpty()) return "url:" + base + "/ConfirmTransaction?jobId=" + enc(job) + "&amount=" + enc(s(r, "Total"));
            return DispatchServer.paymentsApproved ? "success:" + transaction(job) : "failed:Card declined";
        }
        if (line.startsWith("request jobcode=")) {
            JsonObject j = jobs.get(f[1]);
            if (j == null) return "failed:Unknown job " + f[1];
            return s(j, "JobCode").equals(f[3]) ? "JobId:" + j : "failed:Wrong job code";
        }
        if (line.startsWith("request updateFlagDown=")) {
            JsonObject j = job(f[1]);
            String[] keys = {"Cust", "Mob", "Pickup", "Destination", "Passengers"};
            for (int i = 0; i < keys.length; i++) j.addProperty(keys[i], f[3 + i]);
            return "true";
        }
        if (line.startsWith("request onroad job=")) return newJob(f[1], f[2], f[3], f[5], f[6], "");
        if (line.startsWith("action button=") && f[3].equals("7")) return new SimpleDateFormat("HH:mm", Locale.UK).format(new Date());
        // over TCP (BidSchemaAlert) a zone bid is acknowledged as "You Bidding Request…"
        if (line.startsWith("driver bid=")) return bid(line).replace("Your bid in", "You Bidding Request in");
        return "true";
    }

    /** The job offered to the driver by a control push, kept for later requests about it. */
    synchronized void offered(String driver, String arg) {
        int i = arg.indexOf(":{");
        String tag = i < 0 ? "" : arg.substring(0, i).toLowerCase(Locale.ROOT);
        if (!tag.endsWith("jobid")) return;
        JsonObject j = json(arg.substring(i + 1)), known = jobs.get(s(j, "JobId"));
        // what the server holds of a job and the offer does not carry (e.g. its meter) stays
        if (known != null) known.entrySet().forEach(e -> { if (!j.has(e.getKey())) j.add(e.getKey(), e.getValue()); });
        jobs.put(s(j, "JobId"), j);
        if (tag.endsWith("prejobid")) preJobs.computeIfAbsent(driver, k -> new ArrayList<>()).add(j);
    }

    private List<Push> latLong(String a) {
        List<Push> out = new ArrayList<>();
        String[] f = a.substring(a.indexOf("Lat=")).split("=", -1);
        located(f[5], f[1], f[3]);
        out.add(push("LatLongChanged", "true"));
        if (a.startsWith("meter=")) {
            JsonObject m = json(a.substring(6, a.indexOf(">>>")));
            m.addProperty("Fares", Double.parseDouble(money(fare(s(m, "VehicleType"), num(s(m, "Miles"))))));
            m.addProperty("WaitingCharges", Double.parseDouble(money(num(s(m, "WaitingTime")) / 60 * data.waitingPerMin)));
            out.add(push("fareMeter", "meter=" + m));
        }
        return out;
    }

    private Push actionButton(String[] f) {
        switch (f[3]) {
            case "5": {
                String other = s(job(f[1]), "Did");
                if (!other.isEmpty() && !other.equals(f[2])) return push("jobAccepted", "false:Job is allocated to another driver");
                assign(f[1], f[2]);
                return push("jobAccepted", "true");
            }
            case "6": return push("jobArrived", "true");
            case "7": return push("jobPob", data.meter.get("symbol").getAsString() + "," + meter(job(f[1])));
            case "8": return push("jobStc", "true");
            case "11": job(f[1]).addProperty("Did", ""); return push("jobReject", "true");
            case "12": return push("jobNotAccepted", "true");
            case "13": return push("noPickup", "true");
            default: return push("jobNotAccepted", "false:Unknown action " + f[3]);
        }
    }

    /** Bid on a zone ({@code driver bid=zone=drv=0=name}), on a job ({@code driver job bid=zone=drv=job=name}) or the Gson DrvBidModel form. */
    private String bid(String a) {
        JsonObject o = a.startsWith("{") ? json(a) : null;
        String[] f = a.split("=", -1);
        String zone = o != null ? s(o, "JobZoneId") : f[1], job = o != null ? s(o, "JobId") : f[3];
        String driver = o != null ? s(o, "DriverId") : f[2];
        // a bid from a zone's job list names the job in its RequestBidModel: driver bid=zone=drv=0=name=jsonstring|{..."JobId":n...}
        int js = a.indexOf("=jsonstring|");
        if (o == null && js >= 0 && !s(json(a.substring(js + 12)), "JobId").equals("0")) job = s(json(a.substring(js + 12)), "JobId");
        Zone z = zone(zone);
        if (z == null) return "false:Unknown zone " + zone;
        bids.put(driver, z.id);
        if (job.isEmpty() || job.equals("0")) return "Your bid in " + z.name + " sent successfully";
        JsonObject j = jobs.get(job);
        if (j == null || !s(j, "Did").isEmpty()) return "false:Job " + job + " is no longer available";
        assign(job, driver);
        return "JobId:" + j;
    }

    private String plotDetails(JsonObject req) {
        String plot = s(req, "PlotName");
        JsonArray jobList = new JsonArray(), drivers = new JsonArray();
        for (JsonObject j : openJobs(plot)) {
            JsonObject o = new JsonObject();
            o.addProperty("Time", s(j, "PickupDateTime"));
            o.addProperty("Vehicle", s(j, "Vehicle"));
            o.addProperty("PlotName", plot);
            jobList.add(o);
        }
        Zone z = zoneIn(plot);
        List<String> here = z == null ? List.of() : inZone(z.id);
        for (String v : data.vehicles) {
            int n = 0;
            for (String d : here) if (driver(d) != null && v.equalsIgnoreCase(driver(d).vehicle)) n++;
            JsonObject o = new JsonObject();
            o.addProperty("VehicleType", v);
            o.addProperty("TotalAvailableDrivers", n);
            drivers.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("plotDetails", jobList);
        o.add("driverDetails", drivers);
        return o.toString();
    }

    private String settings(String driverId) {
        Driver d = driver(driverId);
        if (d == null) return "";
        JsonObject o = data.settings.deepCopy();
        o.addProperty("DrvId", d.id);
        o.addProperty("DrvNo", d.no);
        o.addProperty("DrvName", d.name);
        o.addProperty("VehType", d.vehicle);
        o.addProperty("Ip", java.net.URI.create(base).getHost());
        return "update settings<<<" + o;
    }

    /** {@code request paymentdetailsummary=job=drv=[jaction={...}]}: the job's fare and charges with the payment options. */
    private String paymentSummary(String jobId, String a) {
        int i = a.indexOf("jaction=");
        JsonObject action = i < 0 ? new JsonObject() : json(a.substring(i + 8));
        JsonObject j = jobs.get(jobId);
        if (j == null && i < 0) return "failed:Unknown job " + jobId;
        JsonObject o = data.payment.deepCopy();
        o.addProperty("Fares", action.has("Fares") ? s(action, "Fares") : s(j, "Fare"));
        o.addProperty("Waiting", action.has("WaitingCharges") ? s(action, "WaitingCharges") : "0");
        o.addProperty("Parking", action.has("ParkingCharges") ? s(action, "ParkingCharges") : "0");
        if (DispatchServer.gateway != null) o.addProperty("Gateway", DispatchServer.gateway);
        if (j != null && j.has("TokenDetails")) o.addProperty("tokendetails", s(j, "TokenDetails"));
        return o.toString();
    }

    private String coordinates(String address, String jobId) {
        JsonObject j = jobs.get(jobId);
        String c = "";
        if (j != null) c = s(j, s(j, "Destination").toLowerCase(Locale.ROOT).contains(address.trim().toLowerCase(Locale.ROOT)) ? "destinationCoordinates" : "pickupCoordinates");
        Zone z = zoneIn(address);
        if (c.isEmpty() && z != null) c = z.lat + "," + z.lng;
        if (c.isEmpty()) return "";
        JsonObject o = new JsonObject();
        o.addProperty("Latitude", c.split(",")[0].trim());
        o.addProperty("Longitude", c.split(",")[1].trim());
        return o.toString();
    }

    /**
     * Meter settings of the POB and flag-down replies: {@code meter,round,type,jsonstring|extras} with "\|" for the commas of the
     * extras; the job's own MeterType, if it has one, and its MeterTarrif, as the extras' meterTarrif (local meter, type 3).
     */
    private String meter(JsonObject job) {
        JsonObject m = data.meter, extras = m.getAsJsonObject("extras").deepCopy();
        if (job.has("MeterTarrif")) extras.add("meterTarrif", job.get("MeterTarrif"));
        return m.get("enabled").getAsString() + "," + m.get("round").getAsString() + "," + (job.has("MeterType") ? s(job, "MeterType") : m.get("type").getAsString())
                + ",jsonstring|" + extras.toString().replace(",", "\\|");
    }

    /** Start rate, then each band's rate for the miles inside it beyond the miles the start rate covers. */
    private double fare(String vehicle, double miles) {
        double total = 0, upto = -1;
        for (Band b : data.fares) {
            if (!b.vehicle.equalsIgnoreCase(vehicle)) continue;
            if (upto < 0) { total = b.start; upto = b.upto; }
            total += b.rate * Math.max(0, Math.min(miles, b.to) - Math.max(b.from, upto));
        }
        return total;
    }

    /**
     * A known driver with his password is logged in with his shifts ({@code true<<<true>>Shift,HH:mm,HH:mm>>...});
     * outside them he is refused with them ({@code false<<<true>>...}, or {@code false<<<false>>...} once a shift of his
     * ended today). An unknown driver or a wrong password is refused with the reason.
     */
    private String shiftLogin(String driverId, String password) {
        Driver d = driver(driverId);
        if (d == null) return "false:Unknown driver " + driverId;
        if (!d.password.equals(password)) return "false:Wrong password";
        int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
        boolean in = false, over = false;
        StringBuilder b = new StringBuilder();
        for (Shift s : data.shifts) {
            if (!s.driver.equals(driverId)) continue;
            b.append(">>Shift,").append(s.from).append(",").append(s.to);
            // the app's own test of a shift (LatlongService.ShiftJObs)
            int from = Integer.parseInt(s.from.replace(":", "")), to = Integer.parseInt(s.to.replace(":", ""));
            in |= to > from ? from <= now && now <= to : now < to || now > from;
            over |= to < now;
        }
        return b.length() == 0 || in ? "true<<<true" + b : "false<<<" + !over + b;
    }

    /** Moves the driver to the end of the nearest zone's queue when he changes zone. */
    private void located(String driverId, String lat, String lng) {
        Zone best = null;
        double la = num(lat), lo = num(lng), dist = Double.MAX_VALUE;
        for (Zone z : data.zones) {
            double d = (z.lat - la) * (z.lat - la) + (z.lng - lo) * (z.lng - lo);
            if (d < dist) { dist = d; best = z; }
        }
        if (best != null && !best.id.equals(queue.get(driverId))) {
            queue.remove(driverId);
            queue.put(driverId, best.id);
        }
    }

    private List<String> inZone(String zoneId) {
        List<String> list = new ArrayList<>();
        queue.forEach((d, z) -> { if (z.equals(zoneId)) list.add(d); });
        return list;
    }

    private List<JsonObject> openJobs(String plot) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : jobs.values()) if (s(j, "Did").isEmpty() && s(j, "Pickup").toLowerCase(Locale.ROOT).contains(plot.toLowerCase(Locale.ROOT))) list.add(j);
        return list;
    }

    private String newJob(String pickup, String destination, String fare, String cust, String driverId, String vehicle) {
        JsonObject j = new JsonObject();
        String id = String.valueOf(nextJob++);
        String[] values = {id, pickup, destination, fare, cust, driverId, vehicle};
        String[] keys = {"JobId", "Pickup", "Destination", "Fare", "Cust", "Did", "Vehicle"};
        for (int i = 0; i < keys.length; i++) j.addProperty(keys[i], values[i]);
        jobs.put(id, j);
        return id;
    }

    private void assign(String jobId, String driverId) { job(jobId).addProperty("Did", driverId); }

    private void removePreJob(String driverId, String jobId) {
        preJobs.getOrDefault(driverId, new ArrayList<>()).removeIf(j -> s(j, "JobId").equals(jobId));
    }

    synchronized String transaction(String jobId) { return "T" + jobId + "-" + nextTransaction++; }

    /** The known job, or an empty one that is not kept. */
    private JsonObject job(String id) { return jobs.getOrDefault(id, new JsonObject()); }

    private Driver driver(String id) {
        for (Driver d : data.drivers) if (d.id.equals(id)) return d;
        return null;
    }

    private Zone zone(String id) {
        for (Zone z : data.zones) if (z.id.equals(id)) return z;
        return null;
    }

    /** The first zone whose name the text holds. */
    private Zone zoneIn(String text) {
        for (Zone z : data.zones) if (text.toLowerCase(Locale.ROOT).contains(z.name.toLowerCase(Locale.ROOT))) return z;
        return null;
    }

    static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(String text) {
        try { return Double.parseDouble(text.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String money(double value) { return String.format(Locale.ROOT, "%.2f", value); }

    static String enc(String text) { return URLEncoder.encode(text, StandardCharsets.UTF_8); }
}
