/*
 * Gson model of the speed-test server list. Each level of the nesting maps one JSON object, and
 * any level is null when its key is missing. Callers therefore walk getData, getSpeedtest,
 * getResult and getServers with a null check at every step. The nested classes are static so Gson
 * can build them without an enclosing instance.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Speed-test servers: {code, data: {speedtest: {result: {servers: [{name, type, current}]}}}}.
 */
public class SpeedtestResponse {

	@SerializedName("code")
	@Expose
	private Integer code;
	@SerializedName("data")
	@Expose
	private Data data;

	public Integer getCode() {
		return this.code;
	}

	public Data getData() {
		return this.data;
	}

	public static class Data {
		@SerializedName("speedtest")
		@Expose
		private Speedtest speedtest;

		public Speedtest getSpeedtest() {
			return this.speedtest;
		}
	}

	public static class Speedtest {
		@SerializedName("result")
		@Expose
		private Result result;

		public Result getResult() {
			return this.result;
		}
	}

	public static class Result {
		@SerializedName("servers")
		@Expose
		private List<Server> servers;

		public List<Server> getServers() {
			return this.servers;
		}
	}

	/** type 1 and 2 are the two server kinds; current is 1 for the server the app uses. */
	public static class Server {
		@SerializedName("name")
		@Expose
		private String name;
		@SerializedName("type")
		@Expose
		private Integer type;
		@SerializedName("current")
		@Expose
		private Integer current;

		public String getName() {
			return this.name;
		}

		public Integer getType() {
			return this.type;
		}

		public Integer getCurrent() {
			return this.current;
		}
	}
}
