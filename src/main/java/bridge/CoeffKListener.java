/*
 * Mouse listener for the coefficient K button. Its release handler is empty, so a click does
 * nothing, and ControlPanel and AveragingState.reset keep the button hidden.
 */
package bridge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Слушатель кнопки Коэффициент К. Отпускание кнопки не обрабатывается.
 */
class CoeffKListener extends MouseAdapter {

	final ControlPanel panel;

	//---------------------------------------------------------------------------

	CoeffKListener(ControlPanel mf) {
		super();
		panel = mf;
	}

	//---------------------------------------------------------------------------

	public void mouseReleased(MouseEvent e) {

	}
}
