package bridge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Выбор значения в первом ряду настроек.
 */
class FilterListener implements ActionListener {

	final ControlPanel panel;

	//---------------------------------------------------------------------------

	FilterListener(ControlPanel mf) {
		super();
		panel = mf;
	}

	//---------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		// The mode is restarted only when a reply was pending and its queued commands were
		// dropped.
		boolean awaitKey = false;

		// Очистить очередь команд и запомнить, что режим нужно перезапустить
		if (panel.owner.isAwaitingReply()) {
			panel.owner.commandQueue.clear();
			awaitKey = true;
		}

		int index;

		// Only mode 1 applies the first-row filter; other modes ignore the selection.
		switch (panel.owner.currentMode) {

			case 1:
				// Выбранный пункт
				index = panel.filterCombos[0].getSelectedIndex();
				panel.owner.insulationMode.setFilter(index);
				if (awaitKey)
					{
						// Сбросить измерение и перезапустить текущий режим
						panel.resetMeasurement();
						panel.owner.resetCurrentMode();
				}
				break;
			default:
				break;
		}
	}
}
