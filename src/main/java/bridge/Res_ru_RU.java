/*
 * Supplies Russian display strings for the ru_RU locale as a ListResourceBundle. Callers ask
 * Main.messages.getString for a key; when this bundle is the one selected, the key is looked up in
 * the table below and its value is returned. Most keys are the English text itself, so a key must
 * match the caller's literal exactly, including embedded newlines such as the one in the RLoop
 * warning used by LeakageListener.
 */
package bridge;

import java.util.ListResourceBundle;

//Resources for ru_RU locale (Russian).

public class Res_ru_RU extends ListResourceBundle {
  /**
   * Each row is a String key followed by its String value, so getString("Connect") returns
   * "Соединить". ListResourceBundle copies these rows into a map on first lookup, so a null key or
   * value would throw NullPointerException at that point. A key absent here falls back to any
   * parent bundle, and getString throws MissingResourceException when no bundle has it.
   */
  static final Object[][] CONTENTS =
  {	
	  { "SvPribor", "Example Instruments" },
	  { "caption", "Bridge Remote Control" },
	  { "press_k", "Измерить коэфф. К" },
	  { "press_average", "Усреднить"},
	  { "filter", "Фильтр"},
	  { "num_average", "Усредн."},
	  { "auto", "авто"},
	  { "manual", "ручн"},
	  { "Parameter", "Параметр" },
	  { "Cable Length (m)", "Длина кабеля (м)" },
	  {"Insulation resistance (MOhm)  AC / BC / AB", "Сопротивление Изоляции (МОм) AC / BC / AB"},
	  {"R correlation of wires insulation (coeff K)", "Отношение R изоляции жил (коэфф К)"},
	  {"Loop resistance (Ohm) AB", "Сопротивление Шлейфа (Ом) AB"},
	  {"Ohmic asymmetry (Ohm)", "Омическая асимметрия (Ом)"},
	  {"Distance to leakage (m)", "Расстояние до утечки (м)"},
	  {"Distance with provision for coeff K (m)", "Расстояние с учетом коэфф К (м)"},
	  {"Capacity (nF)  AC / BC / AB", "Емкость (нФ) AC / BC / AB"},
	  {"Capacity asymmetry (nF)", "Емкостная асимметрия (нФ)"},
	  { "nF", "нФ" },
	  { "mkF", "мкФ" },
	  { "Ohm", "Ом" },
	  { "kOhm", "кОм" },
	  { "MOhm", "МОм" },
	  { "GOhm", "ГОм" },
	  {"m", "м"},
	  { "Connection doesn't established.", "Соединение не было установлено." },
	  { "Connection error", "Ошибка соединения" },
	  { "Wrong command", "Неверная команда"},
	  { "Wrong CTAG-word", "Невернме CTAG-слово"},
	  { "Command doesn't supported with current software vesion", "Команда не поддерживается текущей версией прошивки"},
	  { "Unknown error. Please, apply to manufacturer.", "Ошибка не известна. Пожалуйста, обратитесь к производителю."},
	  { "Server doesn't ready to handle (execute) the request.", "Сервер не готов обработать запрос."},
	  { "Wrong parameter.", "Неверный параметр."},
	  { "Device wasn't initialized.", "Устройство не инициализировано."},
	  { "Error of the device configuration.", "Ошибка конфигурации устройства."},
	  { "Mismatch of the command to the measuring mode.", "Не соответствие команды измерительному режиму."},
	  { "Error doesn't specified. Please, apply to manufacturer.", "Ошибка не специфицированна. Пожалуйста, обратитесь к производителю." },
	  { "System error.", "Системная ошибка." },
	  { "Responce timeout. Check the device connection.", "Истекло время ожидания ответа.\nПроверьте подключение к прибору." },
	  { "Timeout error.", "Ошибка ожидания ответа." },
	  { "Connect", "Соединить" },
	  { "Voltage", "Вольтметр" },
	  { "Insulation", "Изоляция" },
	  { "Capacity", "Емкость" },
	  { "RLoop", "Шлейф" },
	  { "Leakage", "Утечка" },
	  { "Results", "Результаты" },
	  { "Clear", "Очистить" },
	  { "Open", "Открыть" },
	  { "Save", "Сохранить" },
	  { "Bridge", "Мост" },
	  { "RLoop doesn't measured!\nPlease, measure RLoop first.", "Шлейф не измерен!\nПожалуйста, сначала измерьте Шлейф"},  
	  { "RLoop doesn't measured!", "Шлейф не измерен!"},
	  { "versionCode", "1.000" },
	  { "titleString", "MTDR Remote Control" },
	  { "INPUTS", "входы" },
	  { "TDG", "затухание, дБ" },
	  { "ANTIEXP", "antiexp" },
	  { "AVERAGING", "усреднение" },
	  { "PULSE", "импульс, нс" },	  
	  { "RANGE", "диапазон, м" },
	  { "AMPLIFICATION", "усиление, дБ" },
	  { "STRETCHING", "растяжка" },
	  { "PULSE_AMPLITUDE", "амплитуда, В" },
	  { "DENOISE", "антишум" },
	  { "CONTRACTION", "ку" },
	  { "common", "общий" },
	  { "separated", "раздельный" },
	  { "on", "вкл" },
	  { "off", "выкл" },
	  { "Device IP-address:", "IP-адрес прибора:" },
	  { "Port:", "Порт:" },	  
	  { "Cancel", "Отмена" },
	  { "Default", "По-умолчанию" },
	  { "TCP/IP Parameters", "TCP/IP параметры" },
  };

  /**
   * Returns the shared static array itself, not a copy. ListResourceBundle reads it when it first
   * builds its lookup map for this bundle instance.
   */
  @Override
  protected Object[][] getContents() {
    return CONTENTS;
  }
}
