/*
 * Builds a two-column grid of eleven label and drop-down pairs for TDR settings, and turns each
 * user selection into a command for the view's worker. Each combo box is named after its command
 * string, so itemStateChanged can forward the box name and the chosen text without any lookup. The
 * lists for range, pulse, stretching, amplification, pulse amplitude, averaging and TDG are filled
 * from outside through the set methods. Inputs, denoise, anti-exp and contraction get fixed items
 * in the constructor. The listener is attached before any item is added, so filling or selecting
 * items also queues commands whenever a worker exists.
 */
package bridge.view;

import bridge.Main;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The settings panel at lower left corner of the app.
 *
 */
public class TdrSettingsPanel extends JPanel implements ItemListener {

    /**
     * Owning view; supplies the shared font through mainFrame and the worker that receives queued
     * commands.
     */
    private MainView view;

    private JLabel labels[];
    /**
     * Public so other view code can reach the boxes directly; the slot for a setting is given by
     * the matching *_INDEX constant.
     */
    public JComboBox comboBoxes[];

    /**
     * Running value for building the contraction list; after the constructor it holds the first
     * value past 7.000.
     */
    float ratio = 1.f;

    /**
     * Label captions in display order; position i must describe the same setting as
     * commandNames[i] and the *_INDEX constant with value i.
     */
    static final String labelTexts[] = {Main.messages.getString("RANGE"), Main.messages.getString("PULSE"), Main.messages.getString("STRETCHING"),
        Main.messages.getString("AMPLIFICATION"), Main.messages.getString("PULSE_AMPLITUDE"), Main.messages.getString("AVERAGING"), Main.messages.getString("ANTIEXP"), Main.messages.getString("TDG"), Main.messages.getString("DENOISE"), Main.messages.getString("INPUTS"), Main.messages.getString("CONTRACTION")};

    /**
     * Command sent for each row, stored as the combo box name; the inputs row sends SET-TDR-INPUT
     * and the contraction row sends GET-TDR-POINT-WEIGHT.
     */
    static final String commandNames[] = {"SET-TDR-RANGE", "SET-TDR-PULSE", "SET-TDR-STRETCHING", "SET-TDR-AMPLIFICATION", "SET-TDR-PULSE-AMPLITUDE", "SET-TDR-AVERAGING", "SET-TDR-ANTIEXP", "SET-TDR-TDG", "SET-TDR-DENOISE", "SET-TDR-INPUT", "GET-TDR-POINT-WEIGHT"};

    /**
     * Row positions shared by labels, comboBoxes, labelTexts and commandNames.
     */
    public final int RANGE_INDEX = 0;
    public final int PULSE_INDEX = 1;
    public final int STRETCHING_INDEX = 2;
    public final int AMPLIFICATION_INDEX = 3;
    public final int PULSE_AMPLITUDE_INDEX = 4;
    public final int AVERAGING_INDEX = 5;
    public final int ANTIEXP_INDEX = 6;
    public final int TDG_INDEX = 7;
    public final int DENOISE_INDEX = 8;
    public final int INPUTS_INDEX = 9;
    public final int CONTRACTION_INDEX = 10;

    TdrSettingsPanel(MainView view) {
        this.view = view;

        // Eleven rows of two cells each, one row per setting. GridLayout fills left to right, so
        // adding a label and then its box puts the label in column one.
        GridLayout layout = new GridLayout(11, 2);
        layout.setHgap(5);
        layout.setVgap(5);
        this.setLayout(layout);

        labels = new JLabel[labelTexts.length];
        comboBoxes = new JComboBox[labelTexts.length];

        // The loop runs over labelTexts, so labelTexts and commandNames must have the same length
        // or commandNames[i] will fail.
        for (int i = 0; i < labelTexts.length; i++) {
            labels[i] = new JLabel();

            labels[i].setName("label" + i);
            labels[i].setText(labelTexts[i]);
            labels[i].setFont(this.view.mainFrame.font);
            labels[i].setFocusable(false);

            comboBoxes[i] = new JComboBox();

            comboBoxes[i].setEditable(false);
            comboBoxes[i].setName(commandNames[i]);
            // Listener added before items: the first addItem on an empty JComboBox selects that
            // item and fires a SELECTED event.
            comboBoxes[i].addItemListener(this);
            comboBoxes[i].setFont(this.view.mainFrame.font);
            comboBoxes[i].setFocusable(false);

            this.add(labels[i]);
            this.add(comboBoxes[i]);

        }

        this.setOpaque(true);
        // The panel starts hidden; it is shown by other view code.
        this.setVisible(false);

        comboBoxes[INPUTS_INDEX].addItem("common");
        comboBoxes[INPUTS_INDEX].addItem("separated");

        comboBoxes[DENOISE_INDEX].addItem("off");
        comboBoxes[DENOISE_INDEX].addItem("on");

        comboBoxes[ANTIEXP_INDEX].addItem("off");
        comboBoxes[ANTIEXP_INDEX].addItem("on");
        
        // Fills the contraction choices from 1.000 upward in 0.001 steps up to about 7.000. The
        // float sum is formatted to three decimals each time, so every item is a three-decimal
        // string.
        while (ratio <= 7.000f){
            // String.format uses the default locale, so the text may use a comma as the decimal
            // separator, for example "1,520".
            String buf = String.format("%.3f", ratio);
            comboBoxes[CONTRACTION_INDEX].addItem(buf);
            ratio += 0.001f;
        }
        // Formats 1.52 with the same locale as the list, so the string matches an existing item
        // exactly.
        comboBoxes[CONTRACTION_INDEX].setSelectedItem(String.format("%.3f", 1.52));
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        // removeAllItems and selection changes also fire DESELECTED events; only SELECTED ones
        // become commands.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            Object component;
            component = ie.getSource();

            if (component instanceof JComboBox) {
                JComboBox box = (JComboBox) component;
                // The box name is the command string set in the constructor; the selected item
                // text becomes its argument.
                String command = box.getName();
                String value = (String) box.getSelectedItem();
                // With no worker yet, as during construction, selections change only the display.
                if (null != view.getWorker()) {
                    view.getWorker().queueCommand(command, value);
                }
            }
        }
    }
    
    /**
     * Returns the selected contraction text with a dot as decimal separator. For example, "1,520"
     * becomes "1.520", whatever the locale used to build the list.
     */
    public String getContraction(){
        String contStr = comboBoxes[CONTRACTION_INDEX].getSelectedItem().toString();
        contStr = contStr.replace(",", ".");
        return contStr;
    }

    /**
     * Replaces the range choices; null leaves the box empty. Adding the first item selects it,
     * which queues a range command if a worker exists.
     */
    public void setRanges(String ranges[]) {
        comboBoxes[RANGE_INDEX].removeAllItems();
        if (null != ranges) {
            for (int i = 0; i < ranges.length; i++) {
                comboBoxes[RANGE_INDEX].addItem(ranges[i]);
            }
        }
    }

    /**
     * Selecting a different index queues the matching command. Index -1 clears the selection, and
     * any index beyond the list makes JComboBox throw IllegalArgumentException.
     */
    public void selectRange(int i) {
        comboBoxes[RANGE_INDEX].setSelectedIndex(i);
    }

    /**
     * Same pattern as setRanges, for pulse choices.
     */
    public void setPulses(String pulses[]) {
        comboBoxes[PULSE_INDEX].removeAllItems();
        if(null != pulses){
            for(int i=0;i<pulses.length;i++){
                comboBoxes[PULSE_INDEX].addItem(pulses[i]);
            }
        }
    }
    
    public void selectPulse(int i){
        comboBoxes[PULSE_INDEX].setSelectedIndex(i);
    }

    /**
     * Same pattern as setRanges, for stretching choices.
     */
    public void setStretchings(String strs[]) {
        comboBoxes[STRETCHING_INDEX].removeAllItems();
        if(null != strs){
            for (int i = 0;i<strs.length;i++){
                comboBoxes[STRETCHING_INDEX].addItem(strs[i]);
            }
        }
    }

    public void selectStretching(int i){
        comboBoxes[STRETCHING_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Same pattern as setRanges, for amplification choices.
     */
    public void setAmplifications(String strs[]){
        comboBoxes[AMPLIFICATION_INDEX].removeAllItems();
        if(null != strs){
            for(int i=0; i<strs.length;i++){
                comboBoxes[AMPLIFICATION_INDEX].addItem(strs[i]);
            }
        }
    }
    
    public void selectAmplification(int i){
        comboBoxes[AMPLIFICATION_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Index 0 is "common" and index 1 is "separated", as added in the constructor.
     */
    public void selectInputs(int i){
        comboBoxes[INPUTS_INDEX].setSelectedIndex(i);
    }

    /**
     * Same pattern as setRanges, for pulse amplitude choices.
     */
    public void setPulseAmplitudes(String amps[]){
        comboBoxes[PULSE_AMPLITUDE_INDEX].removeAllItems();
        if(null != amps){
            for(int i=0;i<amps.length;i++){
                comboBoxes[PULSE_AMPLITUDE_INDEX].addItem(amps[i]);
            }
        }
    }
    
    public void selectPulseAmplitude(int i){
        comboBoxes[PULSE_AMPLITUDE_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Same pattern as setRanges, for averaging choices.
     */
    public void setAveragings(String aves[]){
        comboBoxes[AVERAGING_INDEX].removeAllItems();
        if(null != aves){
            for(int i=0;i<aves.length;i++){
                comboBoxes[AVERAGING_INDEX].addItem(aves[i]);
            }
        }
    }
    
    public void selectAveraging(int i){
        comboBoxes[AVERAGING_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Same pattern as setRanges, for TDG choices.
     */
    public void setTdgs(String tdgs[]){
        comboBoxes[TDG_INDEX].removeAllItems();
        if(null != tdgs){
            for(int i=0;i<tdgs.length;i++){
                comboBoxes[TDG_INDEX].addItem(tdgs[i]);
            }
        }
    }
    
    public void selectTdg(int i){
        comboBoxes[TDG_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Index 0 is "off" and index 1 is "on".
     */
    public void selectDenoise(int i){
        comboBoxes[DENOISE_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Index 0 is "off" and index 1 is "on".
     */
    public void selectAntiexp(int i){
        comboBoxes[ANTIEXP_INDEX].setSelectedIndex(i);
    }
    
    /**
     * Leaves exactly one range item, which becomes selected and so triggers a range command when a
     * worker exists.
     */
    public void setRange(String range){
        comboBoxes[RANGE_INDEX].removeAllItems();
        comboBoxes[RANGE_INDEX].addItem(range);
    }
    
    public void setPulse(String pulse){
        comboBoxes[PULSE_INDEX].removeAllItems();
        comboBoxes[PULSE_INDEX].addItem(pulse);
    }
    
    public void setStretching(String str){
        comboBoxes[STRETCHING_INDEX].removeAllItems();
        comboBoxes[STRETCHING_INDEX].addItem(str);
    }
    
    public void setAmplification(String amp){
        comboBoxes[AMPLIFICATION_INDEX].removeAllItems();
        comboBoxes[AMPLIFICATION_INDEX].addItem(amp);
    }
    
    /**
     * Same effect as selectInputs.
     */
    public void selectInputIndex(int i){
        comboBoxes[INPUTS_INDEX].setSelectedIndex(i);
    }
    
    public void setPulseAmplitude(String pAmp){
        comboBoxes[PULSE_AMPLITUDE_INDEX].removeAllItems();
        comboBoxes[PULSE_AMPLITUDE_INDEX].addItem(pAmp);
    }
    
    public void setAveraging(String averaging){
        comboBoxes[AVERAGING_INDEX].removeAllItems();
        comboBoxes[AVERAGING_INDEX].addItem(averaging);
    }
    
    public void selectDenoiseIndex(int i){
        comboBoxes[DENOISE_INDEX].setSelectedIndex(i);
    }
    
    public void selectAntiexpIndex(int i){
        comboBoxes[ANTIEXP_INDEX].setSelectedIndex(i);
    }
    
    public void setTdg(String tdg){
        comboBoxes[TDG_INDEX].removeAllItems();
        comboBoxes[TDG_INDEX].addItem(tdg);
    }
    
    /**
     * Replaces the whole generated contraction list with the single given value; getContraction
     * then returns it with any comma turned into a dot.
     */
    public void setContraction(String contraction) {
        comboBoxes[CONTRACTION_INDEX].removeAllItems();
        comboBoxes[CONTRACTION_INDEX].addItem(contraction);
    }
}
