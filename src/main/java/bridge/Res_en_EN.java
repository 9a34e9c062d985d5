/*
 * English string table for language en and country EN, named by ResourceBundle's convention. When
 * getBundle is asked for base name bridge.Res in that locale, this class is found first, and any
 * key missing here falls back to Res. It holds the same entries as Res, except that the key
 * "Connection error" has no final period. As a result, a lookup of "Connection error." in this
 * locale is answered by Res.
 */
package bridge;

import java.util.ListResourceBundle;

public class Res_en_EN extends ListResourceBundle {
	
	/**
	 * Pairs of key and text, in the same order as in Res. A new interface string needs at least an
	 * entry in Res, since lookups here fall back to it and other locales have only Res.
	 */
	static final Object[][] contents = new Object[][] { 
		{ "SvPribor", "Example Instruments" },
		{ "caption", "Bridge Remote Control" },
		{ "press_k", "coeff K" },
		{ "press_average", "average" },
		{ "filter", "filter" },
		{ "num_average", "average" },
		{ "auto", "auto" }, { "manual", "manual" },

		{ "Parameter", "Parameter" },
		{ "Cable Length (m)", "Cable Length (m)" },
		{ "Insulation resistance (MOhm)  AC / BC / AB", "Insulation resistance (MOhm)  AC / BC / AB" },
		{ "R correlation of wires insulation (coeff K)", "R correlation of wires insulation (coeff K)" },
		{ "Loop resistance (Ohm) AB", "Loop resistance (Ohm) AB" },
		{ "Ohmic asymmetry (Ohm)", "Ohmic asymmetry (Ohm)" },
		{ "Distance to leakage (m)", "Distance to leakage (m)" },
		{ "Distance with provision for coeff K (m)", "Distance with provision for coeff K (m)" },
		{ "Capacity (nF)  AC / BC / AB", "Capacity (nF)  AC / BC / AB" },
		{ "Capacity asymmetry (nF)", "Capacity asymmetry (nF)" },
		{ "nF", "nF" },
		{ "mkF", "mkF" },
		{ "Ohm", "Ohm" },
		{ "kOhm", "kOhm" },
		{ "MOhm", "MOhm" },
		{ "GOhm", "GOhm" },
		{ "m", "m" },

		{ "Connection doesn't established.", "Connection doesn't established." },
		{ "Connection error", "Connection error" },
		{ "Wrong command", "Wrong command" },
		{ "Wrong CTAG-word", "Wrong CTAG-word" },
		{ "Command doesn't supported with current software vesion", "Command doesn't supported with current software vesion" },
		{ "Unknown error. Please, apply to manufacturer.", "Unknown error. Please, apply to manufacturer." },
		{ "Server doesn't ready to handle (execute) the request.", "Server doesn't ready to handle (execute) the request." },
		{ "Wrong parameter.", "Wrong parameter." },
		{ "Device wasn't initialized.", "Device wasn't initialized." },
		{ "Error of the device configuration.", "Error of the device configuration." },
		{ "Mismatch of the command to the measuring mode.", "Mismatch of the command to the measuring mode." },
		{ "Error doesn't specified. Please, apply to manufacturer.", "Error doesn't specified. Please, apply to manufacturer." },
		{ "System error.", "System error." },
		{ "Responce timeout. Check the device connection.", "Responce timeout. Check the device connection." },
		{ "Timeout error.", "Timeout error." },
		
		{ "Connect", "Connect" },
		{ "Voltage", "Voltage" },
		{ "Insulation", "Insulation" },
		{ "Capacity", "Capacity" },
		{ "RLoop", "RLoop" },
		{ "Leakage", "Leakage" },
		{ "Results", "Results" },
		{ "Clear", "Clear" },
		{ "Open", "Open" },
		{ "Save", "Save" },
		{ "Bridge", "Bridge" },
		
		{ "RLoop doesn't measured!\nPlease, measure RLoop first.", "RLoop doesn't measured!\nPlease, measure RLoop first." },
		{ "RLoop doesn't measured!",  "RLoop doesn't measured!" },
		
		{"versionCode", "1.000"},
		{"titleString", "MTDR Remote Control"},

		{"INPUTS", "inputs"},
		{"TDG", "attenuation, dB"},
		{"ANTIEXP", "antiexp"},
		{"AVERAGING", "averaging"},
		{"PULSE", "pulse width, ns"},
		{"RANGE", "range, m"},
		{"AMPLIFICATION", "amplification, dB"},
		{"STRETCHING", "stretching"},
		{"PULSE_AMPLITUDE", "pulse amplitude, V"},
		{"DENOISE", "anti noise"},
		{"CONTRACTION", "velocity factor"},
		{"common", "common"},
		{"separated", "separated"},
		{"on", "on"},
		{"off", "off"},

		{"Device IP-address:", "Device IP-address:"},
		{"Port:", "Port:"},
		{"Cancel", "Cancel"},
		{"Default", "Default"},
		{"TCP/IP Parameters", "TCP/IP Parameters"},
		};

	/**
	 * Hands ListResourceBundle the static array itself; it is read into the bundle's lookup table
	 * on the first getString call.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
