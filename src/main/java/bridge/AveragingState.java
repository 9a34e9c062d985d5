/*
 * Drives the voltage averaging cycle on a MainFrame's shared state. reset() restores the display
 * and counters and queues the setup commands. updateAverage() handles each reply already stored in
 * the owner's rawReading. Each reply carries two values, which are shown live until 1 <<
 * sampleLimitBits readings have been counted; then the owner's running sums are averaged, rounded
 * and displayed.
 */
package bridge;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AveragingState {

	private MainFrame owner;

	/**
	 * A value of -1.0 means no average has completed since reset, and it lets live readings reach
	 * the main labels. After an average is shown, both fields are set to 0.0.
	 */
	public double leftResult, rightResult;

	AveragingState(MainFrame mf) {
		owner = mf;
	}

	public void reset() {
		// Switches to voltageModeIndex first; the sampleLimitBits slot and progress bar below use
		// it.
		owner.currentMode = owner.voltageModeIndex;
		owner.tablePanel.table.clearSelection();
		owner.unitText = "";
		// Exponent 4, so the sample limit and the progress bar maximum below are 1 << 4 = 16.
		owner.sampleLimitBits[owner.currentMode] = 4;
		leftResult = -1.0;
		rightResult = -1.0;
		owner.sampleCount = 0;
		owner.sumValue = 0.0;
		owner.manualMode = true;
		owner.collecting = false;
		owner.controlPanel.setHiddenRows(3);
		owner.controlPanel.coeffKButton.setVisible(false);
		owner.controlPanel.selectAverageCount(owner.sampleLimitBits[owner.currentMode]);
		owner.controlPanel.setManualMode(owner.manualMode);
		owner.rawReading = "";
		owner.unitText = "";
		owner.valuePanel.unitLabel.setFont(owner.hugeFont);
		owner.phaseIndicator.reset();
		owner.phaseIndicator.labels[0].setText(". . . " + owner.unitText);
		owner.phaseIndicator.labels[1].setText(". . . " + owner.unitText);
		owner.phaseIndicator.labels[2].setText(". . . " + owner.unitText);
		owner.valuePanel.valueLabel.setText(". . .");
		owner.valuePanel.unitLabel.setText(". . .");
		owner.progressBar.setMaximum(1 << owner.sampleLimitBits[owner.currentMode]);
		owner.progressBar.setValue(owner.sampleCount);
		owner.phaseIndex = 1;
		owner.phaseIndicator.select(owner.phaseIndex);
		// Начальная настройка режима измерения прибора
		owner.commandQueue.offer(owner.setVoltageModeCommand);
		owner.commandQueue.offer(owner.setCommutationBCCommand);
		owner.commandQueue.offer(owner.getVoltageReadCommand);
	}

	//------------------------------------------------------------------------

	private String extractPart(String xml, boolean getFirst) {
		// Splits a reply into its two values. The first runs from '~' up to, but not including,
		// '/'. The second runs from '+', or from the first '-' when there is no '+', to the end of
		// the owner's rawReading. For "~12.3/-4.5" it returns "~12.3" and "-4.5". A reply without
		// '~' or '/' makes substring throw.
		String ret = "";
		int index = 0;
		int merPos = 0;
		int plusPos = 0;
		int sPos = 0;
		int delPos = 0;

		merPos = xml.indexOf("~");
		plusPos = xml.indexOf("+");
		sPos = xml.indexOf("-");
		delPos = xml.indexOf("/");
		if (getFirst) {
			ret = xml.substring(merPos, delPos);
		}
		else {
			if (plusPos < 0) {
				ret = xml.substring(sPos, owner.rawReading.length());
			}
			else {
				ret = xml.substring(plusPos, owner.rawReading.length());
			}
		}
		return ret;
	}

	//------------------------------------------------------------------------

	public void updateAverage() {
		String left = "", right = "";
		// Пропустить одно показание, если выставлен флаг
		if (owner.skipNextReading) {
			owner.skipNextReading = false;
		}
		else if (!owner.keyLocked) {
			// В буфере уже имеется текущее сообщение. Выделить оба его результата
			left = extractPart(owner.rawReading, true);
			right = extractPart(owner.rawReading, false);
			// Занести в ячейку индикатора фазы
			owner.phaseIndicator.labels[owner.phaseIndex].setText(left + "   " + right);
			// Вывод текущих значений
			if (leftResult == -1.0) {
				owner.valuePanel.valueLabel.setText(left);
				owner.valuePanel.unitLabel.setText(right);
			}
			// Проверить, не вышло ли количество текущих измерений выше установленного лимита
			if (owner.sampleCount >= (1 << owner.sampleLimitBits[owner.currentMode])) {
				leftResult = owner.sumValue;
				rightResult = owner.sumOtherValue;
				leftResult /= owner.sampleCount; // Усредненный результат
				rightResult /= owner.sampleCount; // Усредненный результат
				// Округлить результат до одного знака после запятой
				leftResult = new BigDecimal(leftResult).setScale(1, RoundingMode.HALF_UP).doubleValue();
				rightResult = new BigDecimal(rightResult).setScale(1, RoundingMode.HALF_UP).doubleValue();
				// Выдать на дисплей
				owner.valuePanel.valueLabel.setText("~" + leftResult);
				owner.valuePanel.unitLabel.setText("+" + rightResult);
				// Сбросить переменные
				leftResult = 0.0;
				rightResult = 0.0;
				owner.sumValue = 0.0;
				owner.sumOtherValue = 0.0;
				owner.sampleCount = 0;
				owner.collecting = false;
				owner.progressBar.setValue(owner.sampleCount);
			}
		}
	}

}
