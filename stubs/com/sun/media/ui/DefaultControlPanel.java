/*
 * Stand-in for the Java Media Framework's own com.sun.media.ui.DefaultControlPanel, the panel that
 * JMF's player returns from getControlPanelComponent(). JMF 2.1.1e's panel calls
 * Component.getPeer(), which Java 9 removed, so it fails when it is added to a window. This one
 * has only what the player calls (the constructor and dispose) and one button that starts the
 * player when it is stopped and stops it when it is started. It is built ahead of the JMF jar.
 */
package com.sun.media.ui;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;

/**
 * Unlike JMF's panel, which also has a position slider and more controls, this has one button.
 */
public class DefaultControlPanel extends Panel implements ActionListener, ControllerListener {

	private static final long serialVersionUID = 1L;
	private Player player;
	private Button button = new Button("Play");

	public DefaultControlPanel(Player player) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.player = player;
		button.addActionListener(this);
		add(button);
		player.addControllerListener(this);
	}

	public void dispose() {
		player.removeControllerListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (player.getState() == Controller.Started)
			player.stop();
		else
			player.start();
	}

	/**
	 * The button names what a click will do.
	 */
	public void controllerUpdate(ControllerEvent evt) {
		if (evt instanceof StartEvent)
			button.setLabel("Pause");
		else if (evt instanceof StopEvent)
			button.setLabel("Play");
		validate();
	}
}
