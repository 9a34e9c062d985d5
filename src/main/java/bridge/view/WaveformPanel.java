/*
 * Draws a window of 16-bit samples as a green trace on black, with vertical markers and the
 * distance between the first two, and lets the mouse pick and move the markers. Samples arrive
 * through the setSamples overloads, each of which repaints; the byte form decodes little-endian
 * pairs and resets the markers whenever the sample count changes. Marker positions live in the
 * shared MainView.markers array as sample indexes offset by the scroll bar value. Painting,
 * pressing, hovering and dragging all convert with the same index-to-pixel mapping. mouseMoved
 * chooses the marker that a later drag will move.
 */
package bridge.view;

import bridge.Main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * The panel where waveform is displayed.
 *
 */
public class WaveformPanel extends JPanel implements MouseListener, MouseMotionListener {

    static final long serialVersionUID = 1L;
    /**
     * Initial bounds only; drawing and hit testing use the current getWidth and getHeight.
     */
    static final int WIDTH = 800;
    static final int HEIGHT = 500;

    //link to main model
    private MainView model;
    //samples as integers
    private short samples[] = null;
    //index of selected marker
    private int selectedMarker = 1;
    //max distance in pixels at which a marker can be grabbed
    private final int GRAB_DISTANCE = 15;  
    //index of marker under the mouse, -1 if none
    private int hoveredMarker = -1;
    /**
     * Pixels per sample from the last paint, and 0 before the first one; the mouse handlers
     * compute their own local value from the current width.
     */
    private float scale = 0f;

    WaveformPanel(MainView model) {
        this.model = model;
        this.setBackground(Color.BLACK);
        this.setBounds(0, 0, WIDTH, HEIGHT);

        this.setOpaque(true);

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    /**
     * Converts the values to bytes, stores them as samples and repaints the panel
     * @param data
     */
    public void setSamples(int[] data) {
        // Keeps only the low 8 bits of each int, so the ints are treated as bytes and then paired
        // like raw bytes.
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            b[i] = (byte) data[i];
        }
        setSamples(b);
    }

    /**
     * Stores little-endian byte pairs as samples and repaints the panel
     * @param data
     */
    public void setSamples(byte[] data) {
        try {
            // A new sample count moves the first marker to 0 and the second to the middle. For
            // example, 2000 bytes give 1000 samples and markers at 0 and 500.
            if (null == samples || samples.length != data.length / 2) {
                samples = new short[data.length / 2];
                model.markers[0] = 0;
                model.markers[1] = samples.length / 2;
            }

            for (int i = 0, k = 0; k < samples.length; k++, i += 2) {
                short l = data[i];
                short h = data[i + 1];
                // Combines the bytes with the low byte first. Bytes 0x34 then 0x12 give 0x1234,
                // and masking stops the sign of the low byte from spilling into the high byte.
                samples[k] = (short) ((h << 8) & 0xFF00 | (l & 0xFF));
            }
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
        repaint();
    }

    public void setSamples(short[] data) {
        try {
            samples = new short[data.length];
            samples = data;
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (null != samples) {
            if (samples.length > 0) {
                // Fits every sample across the width. For example, 800 px and 1000 samples give
                // 0.8 px per sample.
                scale = ((float) this.getWidth()) / samples.length;

                Graphics2D g2d = (Graphics2D) g;
                g2d.setColor(Color.GREEN);
                // The vertical span covers 2^adcResolution units and zero sits at mid-height.
                // Positive values draw upward because screen y grows downward.
                float yscale = ((float) this.getHeight()) / (1 << model.adcResolution);
                float yZero = ((float) this.getHeight()) / 2.0f;

                for (int i = 0; i < samples.length - 1; i++) {
                    int fromX = Math.round(i * scale);
                    int toX = Math.round((i + 1) * scale);

                    int fromY = Math.round(yZero - yscale * samples[i]);
                    int toY = Math.round(yZero - yscale * samples[i + 1]);
                    g2d.drawLine(fromX, fromY, toX, toY);
                }
                g2d.setColor(Color.WHITE);
                // Markers hold absolute indexes; subtracting the scroll bar value places them
                // relative to the visible window.
                int start = model.scrollBar.getValue();
                //markers
                for (int i = 0; i < model.markers.length; i++) {
                    int m = Math.round((model.markers[i] - start) * scale);

                    if (i == selectedMarker) {
                        g2d.setColor(Color.CYAN);
                    } else {
                        g2d.setColor(Color.WHITE);
                    }
                    g2d.drawLine(m, 0, m, this.getHeight() - 1);
                }

                //length in m among 2 markers
                float len = Math.abs(model.markers[1] - model.markers[0]) * model.scale;

                String s = String.format("L = %.2f ", len);
                s += Main.messages.getString("m");
                FontMetrics fm = g2d.getFontMetrics();
                // Right-aligns the text, leaving one space's width of margin, with the baseline
                // raised by the descent so it sits fully inside the panel.
                int x = this.getWidth() - fm.stringWidth(s + " ");
                int y = this.getHeight() - fm.getDescent();

                g2d.setColor(Color.YELLOW);
                g2d.drawString(s, x, y);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
        if (null != samples) {
            if (samples.length > 0) {
                float scale = ((float) this.getWidth()) / samples.length;
                int pressedX = me.getX();
                int index = 0;
                int min = Integer.MAX_VALUE;
                int start = model.scrollBar.getValue();
                // Picks the marker closest to the click. On a tie the lower index wins, because
                // only a strictly smaller distance replaces it.
                for (int i = 0; i < model.markers.length; i++) {
                    int m = Math.round((model.markers[i] - start) * scale);
                    if (Math.abs(m - pressedX) < min) {
                        min = Math.abs(m - pressedX);
                        index = i;
                    }
                }
                selectedMarker = index;
                // Moves that marker straight to the clicked position, turning the pixel back into
                // an absolute sample index by dividing by scale and adding the scroll offset.
                model.markers[index] = Math.round(pressedX / scale + start);
                repaint();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (null != samples) {
            if (samples.length > 0) {
                float scale = ((float) this.getWidth()) / samples.length;
                int start = model.scrollBar.getValue();
                // Drags move only the marker that mouseMoved last flagged as within grab distance;
                // drag events do not update hoveredMarker, so the same marker follows the whole
                // drag.
                if (0 <= hoveredMarker && model.markers.length > hoveredMarker) {
                    int index = Math.round(me.getX() / scale) + start;
                    if (index < 0) {
                        index = 0;
                    }
                    // Upper limit is the last sample in the current window, offset by the scroll
                    // value.
                    if (index > samples.length - 1 + start) {
                        index = samples.length - 1 + start;
                    }
                    model.markers[hoveredMarker] = index;
                    repaint();
                }
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        if (null != samples) {
            if (samples.length > 0) {
                float scale = ((float) this.getWidth()) / samples.length;
                int start = model.scrollBar.getValue();
                int mouseX = me.getX();
                int index = 0;
                int m = 0;
                int min = Integer.MAX_VALUE;
                for (int i = 0; i < model.markers.length; i++) {
                    int markerX = Math.round((model.markers[i] - start) * scale);
                    if (Math.abs(markerX - mouseX) < min) {
                        m = markerX;
                        index = i;
                        min = Math.abs(markerX - mouseX);
                    }
                }
                // The hand cursor and hover flag appear only when the nearest marker is less than
                // GRAB_DISTANCE pixels from the pointer.
                if (Math.abs(m - mouseX) < GRAB_DISTANCE) {
                    setCursor(new Cursor(Cursor.HAND_CURSOR));
                    hoveredMarker = index;
                } else {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    hoveredMarker = -1;
                }
            }
        }
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public short[] getSamples() {
        return samples;
    }

    public int getSelectedMarker() {
        return selectedMarker;
    }

    /**
     * Value from the most recent paint.
     */
    public float getScale() {
        return scale;
    }

}
