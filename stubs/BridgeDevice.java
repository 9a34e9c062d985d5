// STAND-IN for the cable-measuring bridge with its built-in MTDR. It is not the device: it is a
// plain simulation of one cable pair that answers the program's commands over TCP on this machine,
// so that the program can be run and tested where no device can be had. Every reply is computed
// from the command and the stand-in's state.
//
//   java stubs/BridgeDevice.java [port]      (default 5025; 0 takes a free port)
//
// It serves one client at a time, one command a line ("name:ctag:parameter;"), and answers
// "\r\n\n   COMPLETED\r\nM  <ctag>\r\n   0\r\n   <parameters>\r\n;" or DENIED with an error code.

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BridgeDevice
{
	// the simulated cable pair: wires A and B, C is the sheath
	static final double LENGTH = 600;               // m
	static final double VELOCITY_FACTOR = 1.52;
	static final double LEAK_AT = 230;              // m from the near end
	static final double LOOP = 512.3;               // Ohm, loop of A and B
	static final double[] INSULATION = {850, 2300, 1200};   // MOhm for AC, BC, AB
	static final double[] CAPACITY = {31.5, 33.2, 28.7};    // nF for AC, BC, AB
	static final double[] AC_VOLTAGE = {12.4, 11.8, 3.1};   // V
	static final double[] DC_VOLTAGE = {-0.6, 0.8, 0.4};    // V
	static final String[] COMMUTATIONS = {"ac", "bc", "ab"};

	static final int SAMPLES = 1000;                // MTDR samples a waveform window
	static final int ADC_BITS = 10;

	final Random random = new Random();
	String mode = "";
	int commutation = 0;
	final Map<String, String> settings = new HashMap<String, String>();

	BridgeDevice()
	{
		settings.put("RANGE", "1000");
		settings.put("PULSE", "20");
		settings.put("STRETCHING", "1");
		settings.put("AMPLIFICATION", "12");
		settings.put("INPUT", "COMMON");
		settings.put("PULSE-AMPLITUDE", "10");
		settings.put("AVERAGING", "4");
		settings.put("DENOISE", "OFF");
		settings.put("ANTIEXP", "OFF");
		settings.put("TDG", "0");
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5025;
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		System.out.println("Bridge device stand-in listening on port " + server.getLocalPort());
		while (true)
		{
			try (Socket client = server.accept())
			{
				new BridgeDevice().serve(client);
			}
			catch (IOException e)
			{
				System.out.println("Client gone: " + e.getMessage());
			}
		}
	}

	void serve(Socket client) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		OutputStream out = client.getOutputStream();
		String line;
		while ((line = in.readLine()) != null)
		{
			// one write a reply, so that the reader gets it whole
			out.write(answer(line.trim()));
			out.flush();
		}
	}

	// the reply to one command line
	byte[] answer(String line) throws IOException
	{
		String[] parts = line.replaceAll(";$", "").split(":", 3);
		String name = parts[0];
		String ctag = parts.length > 1 ? parts[1] : "";
		String parameter = parts.length > 2 ? parts[2] : "";
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		String error = null;
		String result = "";
		short[] waveform = null;

		if (!ctag.startsWith("ctag"))
			error = "ER_ICTAG";
		else
		{
			// the MTDR's commands are upper-case, the bridge's lower-case
			try
			{
				result = name.equals(name.toLowerCase()) ? bridge(name, parameter) : mtdr(name, parameter);
				if (name.equals("GET-TDR-WAVEFORM"))
				{
					waveform = waveform(Integer.parseInt(parameter.trim()));
					result = String.valueOf(waveform.length);
				}
			}
			catch (IllegalArgumentException e)
			{
				// a parameter that can't be read or isn't offered
				error = e.getMessage() == null || e instanceof NumberFormatException ? "ER_IPRM" : e.getMessage();
			}
		}

		String text = "\r\n\n   " + (error == null ? "COMPLETED" : "DENIED") + "\r\nM  " + ctag + "\r\n   "
				+ (error == null ? "0" : error) + "\r\n   " + result + "\r\n;";
		reply.write(text.getBytes("ISO-8859-1"));
		if (waveform != null)
		{
			for (short sample : waveform)
			{
				reply.write(sample & 0xFF);
				reply.write((sample >> 8) & 0xFF);
			}
		}
		return reply.toByteArray();
	}

	// bridge commands; readings must match the mode that was set
	String bridge(String name, String parameter)
	{
		double noise = random.nextGaussian();
		if (name.equals("init-irk"))
			return "";
		if (name.equals("set-irk-mode"))
		{
			if (!Arrays.asList("voltage", "insulation", "rloop", "leakage", "capacity").contains(parameter))
				throw new IllegalArgumentException();
			mode = parameter;
			return "";
		}
		if (name.equals("set-irk-commutation"))
		{
			commutation = Arrays.asList(COMMUTATIONS).indexOf(parameter);
			if (commutation < 0)
			{
				commutation = 0;
				throw new IllegalArgumentException();
			}
			return "";
		}
		if (!name.startsWith("get-irk-"))
			throw new IllegalArgumentException("ER_ICMD");
		if (!name.substring("get-irk-".length()).equals(mode))
			throw new IllegalArgumentException(Arrays.asList("voltage", "insulation", "rloop", "leakage", "capacity")
					.contains(name.substring("get-irk-".length())) ? "ER_MODCMD" : "ER_ICMD");
		if (mode.equals("voltage"))
			return String.format(Locale.ROOT, "~%.1f/%+.1f", AC_VOLTAGE[commutation] * (1 + 0.02 * noise),
					DC_VOLTAGE[commutation] + 0.05 * random.nextGaussian());
		if (mode.equals("insulation"))
		{
			// a higher filter order gives a steadier reading
			int filter = Integer.parseInt(parameter);
			return String.format(Locale.ROOT, "%.1f", INSULATION[commutation] * (1 + 0.03 * noise / (1 + filter)));
		}
		if (mode.equals("rloop"))
			return String.format(Locale.ROOT, "%.2f", LOOP * (1 + 0.001 * noise));
		if (mode.equals("capacity"))
			return String.format(Locale.ROOT, "%.2f", CAPACITY[commutation] * (1 + 0.005 * noise));
		// leakage: the share of the loop resistance sent that lies beyond the leak, in percent
		double loop = Double.parseDouble(parameter);
		if (loop <= 0)
			throw new IllegalArgumentException();
		return String.format(Locale.ROOT, "%.1f", 100 * (1 - LEAK_AT / LENGTH * LOOP / loop) + 0.2 * noise);
	}

	// the lists the MTDR offers; the pulses depend on the range and the gains on antiexp
	String[] list(String setting)
	{
		if (setting.equals("RANGE"))
			return new String[] {"125", "250", "500", "1000", "2000", "4000", "8000"};
		if (setting.equals("PULSE"))
			return Integer.parseInt(settings.get("RANGE")) <= 500 ? new String[] {"5", "10", "20", "50"}
					: new String[] {"20", "50", "100", "200", "500"};
		if (setting.equals("STRETCHING"))
			return new String[] {"1", "2", "4", "8"};
		if (setting.equals("AMPLIFICATION"))
			return new String[] {"0", "6", "12", "18", "24"};
		if (setting.equals("INPUT"))
			return new String[] {"COMMON", "SEPARATED"};
		if (setting.equals("PULSE-AMPLITUDE"))
			return new String[] {"5", "10", "20"};
		if (setting.equals("AVERAGING"))
			return new String[] {"1", "4", "16", "64"};
		if (setting.equals("DENOISE") || setting.equals("ANTIEXP"))
			return new String[] {"OFF", "ON"};
		if (setting.equals("TDG"))
			return settings.get("ANTIEXP").equals("ON") ? new String[] {"0", "3", "6", "9"} : new String[] {"0"};
		throw new IllegalArgumentException("ER_ICMD");
	}

	// MTDR commands
	String mtdr(String name, String parameter)
	{
		if (name.equals("GET-PROT-REV"))
			return "1.0";
		if (name.equals("GET-SOFT-VER"))
			return "1.000";
		if (name.equals("GET-SOFT-NAME"))
			return "bridge device stand-in";
		if (name.equals("INIT-TDR") || name.equals("GET-TDR-WAVEFORM"))
			return "";
		if (name.equals("GET-TDR-NUMBER-OF-SAMPLES"))
			return String.valueOf(SAMPLES);
		if (name.equals("GET-TDR-ADC-RES"))
			return String.valueOf(ADC_BITS);
		if (name.equals("GET-TDR-POINT-WEIGHT"))
			return String.format(Locale.ROOT, "%.4f", metresPerSample(Double.parseDouble(parameter.replace(',', '.'))));
		if (name.startsWith("GET-TDR-") && name.endsWith("-LIST"))
			return String.join("\r\n   ", list(name.substring(8, name.length() - 5)));
		if (name.startsWith("GET-TDR-"))
		{
			list(name.substring(8));
			return settings.get(name.substring(8));
		}
		if (!name.startsWith("SET-TDR-"))
			throw new IllegalArgumentException("ER_ICMD");
		String setting = name.substring(8);
		String value = parameter.trim().toUpperCase();
		// a number equal to a listed one, such as 12.0 for 12, is taken in its listed form
		for (String listed : list(setting))
			if (listed.matches("\\d+") && Double.parseDouble(value) == Integer.parseInt(listed))
				value = listed;
		if (!Arrays.asList(list(setting)).contains(value))
			throw new IllegalArgumentException();
		settings.put(setting, value);
		// settings that depend on this one fall back to their first value
		if (!Arrays.asList(list("PULSE")).contains(settings.get("PULSE")))
			settings.put("PULSE", list("PULSE")[0]);
		if (!Arrays.asList(list("TDG")).contains(settings.get("TDG")))
			settings.put("TDG", list("TDG")[0]);
		return "";
	}

	// The time base spreads the range, at the usual velocity factor 1.5, over all samples of the
	// stretched trace; a sample then spans this many metres of a cable with the given factor.
	double metresPerSample(double velocityFactor)
	{
		return Double.parseDouble(settings.get("RANGE")) * 1.5
				/ (SAMPLES * Integer.parseInt(settings.get("STRETCHING")) * velocityFactor);
	}

	// SAMPLES samples of the trace from sample start on: the launch pulse at 0 and the reflection
	// of the open far end of the cable, damped along the way, plus noise that averaging lowers
	short[] waveform(int start)
	{
		double sampleNs = metresPerSample(1.5) * 1.5 * 2 / 0.299792458;
		double width = Math.max(1, Double.parseDouble(settings.get("PULSE")) / sampleNs);
		double end = LENGTH / metresPerSample(VELOCITY_FACTOR);
		double gain = Double.parseDouble(settings.get("PULSE-AMPLITUDE")) * 4
				* Math.pow(10, (Double.parseDouble(settings.get("AMPLIFICATION")) - Double.parseDouble(settings.get("TDG"))) / 20);
		double damping = settings.get("ANTIEXP").equals("ON") ? 0.8 : 0.5;
		double noise = 8 / Math.sqrt(Double.parseDouble(settings.get("AVERAGING")))
				/ (settings.get("DENOISE").equals("ON") ? 3 : 1);
		int limit = 1 << (ADC_BITS - 1);
		short[] samples = new short[SAMPLES];
		for (int k = 0; k < SAMPLES; k++)
		{
			int i = start + k;
			double value = gain * (pulse(i, width) + damping * pulse(i - end, width)) + noise * random.nextGaussian();
			samples[k] = (short) Math.max(-limit, Math.min(limit - 1, Math.round(value)));
		}
		try
		{
			// the time one acquisition takes
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return samples;
	}

	// a pulse of the given width that starts at 0 and dies away after it
	static double pulse(double at, double width)
	{
		if (at < 0)
			return 0;
		return at < width ? 1 : Math.exp(-(at - width) / width);
	}
}
