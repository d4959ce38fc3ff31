/*
 * Builds and runs the Swing settings panel for one reader type: serial line settings, a card
 * protocol choice with its XML protocol and keystore data, a grid of LED-per-state checkboxes, a
 * buzzer and duo-LED option, and an optional button from a special config handler. The full
 * constructor parses the baud preset first, builds the panel (which creates the buttons and the
 * protocol combo), fills the combo from zip entries matching the card coding prefix, and then
 * colors the buttons. The combo listeners, the two file buttons, export and import all share the
 * loaded protocol and keystore held in xmlProto and ktlProto. Export writes the widget state as
 * attributes and a t_cl child on a DOM element, and import reads the same layout back into the
 * widgets.
 */
package com.renvavia.kpcontroler.configuration.reader;

import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.KPFileFilter;
import com.renvavia.kpcontroler.configuration.dataparse.KeytoolFile;
import com.renvavia.kpcontroler.configuration.dataparse.KeytoolFileFilter;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDtdFile;
import com.renvavia.kpcontroler.configuration.misc.ComboItemComparator;
import com.renvavia.kpcontroler.configuration.misc.ProtoComboItem;
import com.renvavia.kpcontroler.configuration.misc.VerticalLabelUI;
import com.renvavia.kpcontroler.configuration.polyx.PolyxConfigurationPanel;
import com.renvavia.kpcontroler.settings.Base64;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import selraLin.specialHandlers.SpecialConfigHandlerInterface;

public class ReaderSetting
{
	/**
	 * Builds no panel, combo or button; every field keeps its default, so the methods that touch
	 * widgets need the full constructor.
	 */
	public ReaderSetting()
	{
		super();
	}

	/**
	 * Same as the full constructor with no special config handler, so no special button, settings
	 * override or special export or import takes part.
	 */
	public ReaderSetting(BaseKpConfigurationPanel parentPanel, ZipEntry[] protoFiles, String securityIcon,
			String readerImage, String readerSettingName, String readerXmlName, String baudratePreset,
			String cardCodingPrefix, boolean keystoreCapable, int ledStateCount, String[] ledColors,
			boolean buzzerPresent, boolean duoLedPresent, boolean duoLedState)
	{
		this(parentPanel, protoFiles, securityIcon, readerImage, readerSettingName, readerXmlName, baudratePreset,
				cardCodingPrefix, keystoreCapable, ledStateCount, ledColors, buzzerPresent, duoLedPresent, duoLedState,
				null);
	}

	public ReaderSetting(BaseKpConfigurationPanel parentPanel, ZipEntry[] protoFiles, String securityIcon,
			String readerImage, String readerSettingName, String readerXmlName, String baudratePreset,
			String cardCodingPrefix, boolean keystoreCapable, int ledStateCount, String[] ledColors,
			boolean buzzerPresent, boolean duoLedPresent, boolean duoLedState,
			SpecialConfigHandlerInterface specialInterface)
	{
		xmlProto = new XmlDtdFile();
		ktlProto = new KeytoolFile();

		// Icon and image names are prefixed with classpath folders here; the setters below store
		// their argument unchanged.
		this.securityIcon = "/icons/" + securityIcon;
		this.readerImage = "/images/" + readerImage;
		this.parentPanel = parentPanel;
		this.readerSettingName = readerSettingName;
		this.xmlName = readerXmlName;
		this.cardCodingPrefix = cardCodingPrefix;
		this.protoFiles = protoFiles;
		this.keystoreCapable = keystoreCapable;
		this.ledStateCount = ledStateCount;
		this.ledColors = ledColors;
		this.hasBuzzer = buzzerPresent;
		this.duoLedCapable = duoLedPresent;
		this.duoLedDefaultOn = duoLedState;

		this.specialInterface = specialInterface;

		// Must run before the panel is built: getReaderBaudConfig checks baudRate to decide
		// between combo boxes and a "no settings" label.
		parseBaud(baudratePreset);

		// Creates btnProtocol and btnKeystore before getReaderTcl sets their enabled state;
		// getReaderTcl is already reached inside this call, so the next line just returns the
		// cached combo.
		getReaderConfigPanel();
		getReaderTcl();
		// Needs readertcl to exist, because it empties and refills that combo.
		generateXmlProtocolList(cardCodingPrefix, protoFiles);

		// Sets the first button colors from the files loaded while the combo was being filled.
		repaintButtons();
	}

	/**
	 * Looks the path up as a classpath resource first and otherwise falls back to a file below
	 * ./images in the working directory, so "/images/r.png" becomes "./images/images/r.png".
	 */
	private ImageIcon createImageIcon(String path, String description)
	{
		URL imgURL = getClass().getResource(path);
		if (imgURL != null)
			return new ImageIcon(imgURL, description);
		else
			return new ImageIcon("./images" + path);
	}

	public BaseKpConfigurationPanel getParentPanel()
	{
		return parentPanel;
	}

	public void setParentPanel(PolyxConfigurationPanel parentPanel)
	{
		this.parentPanel = parentPanel;
	}

	public String getSecurityIconText()
	{
		return securityIcon;
	}

	public ImageIcon getSecurityIcon()
	{
		return securityIcon == null ? null : createImageIcon(securityIcon, readerSettingName);
	}

	public void setSecurityIcon(String securityIcon)
	{
		this.securityIcon = securityIcon;
	}

	public ImageIcon getReaderImage()
	{
		return readerImage == null ? null : createImageIcon(readerImage, readerSettingName);
	}

	public void setReaderImage(String readerImage)
	{
		this.readerImage = readerImage;
	}

	public String getReaderSettingName()
	{
		return readerSettingName;
	}

	public void setReaderSettingName(String readerSettingName)
	{
		this.readerSettingName = readerSettingName;
	}

	public String getXmlName()
	{
		return xmlName;
	}

	public void setXmlName(String readerXmlName)
	{
		this.xmlName = readerXmlName;
	}

	public boolean isKeystoreCapable()
	{
		return keystoreCapable;
	}

	public void setKeystoreCapable(boolean keystoreCapable)
	{
		this.keystoreCapable = keystoreCapable;
	}

	/**
	 * A baudRate of 0 marks a reader without a valid preset; returning null makes export leave out
	 * the baudrate attribute. Otherwise it joins the current combo choices, for example
	 * "9600,n,8,1".
	 */
	public String getBaudRate()
	{
		if (baudRate == 0)
		{
			return null;
		}

		return comboBaud.getSelectedItem() + "," + comboParity.getSelectedItem() + "," + comboBits.getSelectedItem()
				+ "," + comboSBits.getSelectedItem();
	}

	private void setComboIntPos(JComboBox<String> combo, int value)
	{
		setComboStringPos(combo, Integer.toString(value));
	}

	private void setComboCharPos(JComboBox<String> combo, char value)
	{
		setComboStringPos(combo, String.valueOf(value));
	}

	/**
	 * The first item whose text equals the value is selected; if none matches, the combo keeps its
	 * current selection.
	 */
	private void setComboStringPos(JComboBox<String> combo, String value)
	{
		for (int j = 0; j < combo.getItemCount(); j++)
		{
			if (value.contentEquals(combo.getItemAt(j)))
			{
				combo.setSelectedIndex(j);
				return;
			}
		}
	}

	public void setBaudrate(String baudratePreset)
	{
		// a reader without a baud preset has no baudrate combo boxes to set
		if(baudratePreset == null || baudratePreset.isEmpty() || comboBaud == null)
		{
			return;
		}

		System.out.println("now parsing string >>> " + baudratePreset);

		// A malformed preset makes parseBaud reset baudRate to 0, so the combos keep their values
		// but getBaudRate returns null afterwards.
		if (parseBaud(baudratePreset))
		{
			setComboIntPos(comboBaud, baudRate);
			setComboCharPos(comboParity, parity);
			setComboIntPos(comboBits, bits);
			setComboIntPos(comboSBits, stopBits);
		}
	}

	public char getParity()
	{
		return parity;
	}

	public void setParity(char parity)
	{
		this.parity = parity;
	}

	public int getBits()
	{
		return bits;
	}

	public void setBits(int bits)
	{
		this.bits = bits;
	}

	public int getStopBits()
	{
		return stopBits;
	}

	public void setStopBits(int stopBits)
	{
		this.stopBits = stopBits;
	}

	public String getCardCodingPrefix()
	{
		return cardCodingPrefix;
	}

	public void setCardCodingPrefix(String cardCodingPrefix)
	{
		this.cardCodingPrefix = cardCodingPrefix;
	}

	/**
	 * Expects exactly four comma-separated fields: "19200,e,7,2" gives baudRate 19200, parity 'e',
	 * bits 7, stopBits 2. Any other count zeroes the numbers, sets parity 'n' and returns false.
	 * Non-numeric fields make Integer.parseInt throw NumberFormatException.
	 */
	private boolean parseBaud(String baudratePreset)
	{
		if (baudratePreset == null || baudratePreset.isEmpty())
		{
			baudRate = bits = stopBits = 0;
			parity = 'n';
			return false;
		}

		String[] preSett = baudratePreset.split(",");

		if (preSett.length != 4)
		{
			baudRate = bits = stopBits = 0;
			parity = 'n';
			return false;
		}

		baudRate = Integer.parseInt(preSett[0]);
		parity = preSett[1].charAt(0);
		bits = Integer.parseInt(preSett[2]);
		stopBits = Integer.parseInt(preSett[3]);

		return true;
	}

	/**
	 * Built once and cached; it starts hidden, so the caller must make it visible. With "wrap 4",
	 * row 0 holds the baud label and the baud panel spanning cells 1 to 3, row 1 holds the
	 * protocol label, combo and both buttons, row 2 holds the LED and buzzer panel, and the reader
	 * image is placed at a fixed position.
	 */
	public JPanel getReaderConfigPanel()
	{

		if (readerConfigPanel == null)
		{
			readerConfigPanel = new JPanel();
			readerConfigPanel.setVisible(false);
			readerConfigPanel.setLayout(new MigLayout("wrap 4"));

			btnProtocol = new JButton("Protocol");
			btnKeystore = new JButton("Keystore");

			btnProtocol.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					System.out.println("Open custom protocol");

					File fileSel;
					// A null result from the dialog leaves the loaded protocol unchanged; a chosen
					// file replaces xmlProto's content without changing the combo selection.
					if ((fileSel = parentPanel.openFile(new KPFileFilter(".xml", "only XML files"), "protocol",
							"Open a valid protocol file")) != null)
					{
						xmlProto.importFile(fileSel);
						repaintButtons();
					}
				}
			});

			btnKeystore.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{

					File fileSel;
					if ((fileSel = parentPanel.openFile(new KeytoolFileFilter(), "keystore",
							"Open a valid Keystore")) != null)
					{
						ktlProto.importFile(fileSel);
						repaintButtons();
					}

				}
			});

			readerConfigPanel.add(new JLabel("Baudrate:"), "wrap");
			readerConfigPanel.add(getReaderBaudConfig(), "hidemode 3,span 3,cell 1 0, wrap");
			readerConfigPanel.add(new JLabel("Card protocol:"));
			readerConfigPanel.add(getReaderTcl());
			readerConfigPanel.add(btnProtocol);
			readerConfigPanel.add(btnKeystore);

			readerConfigPanel.add(getLedBuzzerConfig(), "hidemode 3,span 4,cell 0 2, wrap");

			if (specialInterface != null)
			{
				if(specialInterface.getSpecialConfigButton() != null)
				{
					readerConfigPanel.add(specialInterface.getSpecialConfigButton(), "span 4");
				}
			}

			readerConfigPanel.add(new JLabel(getReaderImage()), "pos 350 110");
		}

		return readerConfigPanel;
	}

	/**
	 * Each ProtoComboItem gets a label made by stripping the fixed "readerProtocol/" folder, the
	 * card coding prefix and the ".xml" ending: "readerProtocol/ABC_Mifare.xml" with prefix "ABC_"
	 * becomes "Mifare". Only the placeholder is added when the prefix is null.
	 */
	private void generateXmlProtocolList(String cardCodingPrefix, ZipEntry[] protoFiles)
	{
		xmlCardcodingFiles = new ArrayList<ProtoComboItem>();

		// In Swing, adding the first item to an empty combo selects it and fires its action
		// listener, so refilling also loads or clears the protocol files for whatever item ends up
		// first.
		readertcl.removeAllItems();

		if (cardCodingPrefix == null)
		{
			xmlCardcodingFiles.add(new ProtoComboItem("<<none>>"));
		}
		else
		{
			xmlCardcodingFiles.add(new ProtoComboItem("<<Custom protocol>>"));

			if (protoFiles != null)
			{
				for (int i = 0; i < protoFiles.length; i++)
				{
					if (protoFiles[i] != null && protoFiles[i].getName().endsWith(".xml"))
					{
						// Entry names are assumed to begin with "readerProtocol/"; its length is
						// cut off without checking the folder.
						String prop = protoFiles[i].getName().substring("readerProtocol/".length());

						if (prop.startsWith(cardCodingPrefix))
						{
							xmlCardcodingFiles.add(new ProtoComboItem(
									prop.substring(cardCodingPrefix.length(), prop.length() - 4), prop,
									protoFiles[i]));
						}
					}
				}

				xmlCardcodingFiles.trimToSize();
				ComboItemComparator comparator = new ComboItemComparator();
				// The placeholder is sorted together with the protocol items, so its position
				// depends on ComboItemComparator.
				Collections.sort(xmlCardcodingFiles, comparator);
			}
		}

		for (int i = 0; i < xmlCardcodingFiles.size(); i++)
		{
			readertcl.addItem(xmlCardcodingFiles.get(i));
		}
	}

	/**
	 * Created once with a fixed width of 200. It must be reached after the two buttons exist,
	 * since the code below sets their enabled state.
	 */
	private JComboBox<ProtoComboItem> getReaderTcl()
	{
		if (readertcl == null)
		{
			readertcl = new JComboBox<ProtoComboItem>();
			Dimension ds = readertcl.getPreferredSize();
			ds.width = 200;
			readertcl.setPreferredSize(ds);

			readertcl.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					triggerTclActionListener();
				}
			});

			// Runs only when the combo's enabled property changes. For a custom entry (no zip
			// entry) under a card coding prefix, it re-enables the buttons and keeps the loaded
			// files. Otherwise it drops both the protocol and the keystore.
			readertcl.addPropertyChangeListener(new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent e)
				{
					if (e.getPropertyName().equals("enabled"))
					{
						ProtoComboItem tclobj = (ProtoComboItem) readertcl.getSelectedItem();

						if (getCardCodingPrefix() != null && tclobj.getZipEntry() == null)
						{
							btnProtocol.setEnabled(true);
							if (isKeystoreCapable())
							{
								btnKeystore.setEnabled(true);
							}

							repaintButtons();
							return;
						}

						xmlProto.removeFile();
						ktlProto.removeFile();
						repaintButtons();
					}
				}
			});

			// Both buttons start disabled; a card coding prefix enables the protocol button, and
			// the keystore button also needs keystoreCapable.
			btnProtocol.setEnabled(false);
			btnKeystore.setEnabled(false);
			if (cardCodingPrefix != null)
			{
				btnProtocol.setEnabled(true);
				btnKeystore.setEnabled(keystoreCapable);
			}
		}

		return readertcl;
	}

	/**
	 * For the custom entry it clears both files, so the user must load them with the buttons. For
	 * a built-in entry it loads that XML from the parent's data store, then loads the first zip
	 * entry whose name ends with the keytool name given inside the XML.
	 */
	private void triggerTclActionListener()
	{
		ProtoComboItem tclobj = (ProtoComboItem) readertcl.getSelectedItem();

		if (tclobj.getZipEntry() == null)
		{
			if (cardCodingPrefix != null)
			{
				btnProtocol.setEnabled(true);
				if (keystoreCapable)
					btnKeystore.setEnabled(true);
			}

			xmlProto.removeFile();
			ktlProto.removeFile();
			repaintButtons();
		}
		else
		{
			ZipEntry keyToSync = null;

			// The keystore is cleared first so that a stale one is not left behind when the new
			// protocol names no keytool or none matches.
			ktlProto.removeFile();
			xmlProto.importFile(parentPanel.getDataStore(), tclobj.getZipEntry());

			if (xmlProto.XmlKeytoolFile != null)
			{
				for (int i = 0; i < protoFiles.length; i++)
				{
					if (protoFiles[i] != null && protoFiles[i].getName().endsWith(xmlProto.XmlKeytoolFile))
					{
						keyToSync = protoFiles[i];

						System.out.println("found a match on " + xmlProto.XmlKeytoolFile);

						break;
					}
				}
				if (keyToSync != null)
					ktlProto.importFile(parentPanel.getDataStore(), keyToSync);
				else
					System.out.println("no keytool with matching name found");
			}
			else
				System.out.println("no keytool entry in xml protocol found");

			repaintButtons();
		}
	}

	/**
	 * The four combos exist only when the preset parsed; otherwise they stay null, which
	 * setBaudrate and getBaudRate rely on.
	 */
	private JPanel getReaderBaudConfig()
	{
		if (baudRateConfigPanel == null)
		{
			baudRateConfigPanel = new JPanel();
			baudRateConfigPanel.setLayout(new MigLayout("insets 0"));

			if (baudRate != 0)
			{
				comboBaud = getComboIntFill(baudMap, baudRate);
				comboParity = getComboCharFill(parityMap, parity);
				comboBits = getComboIntFill(bitsMap, bits);
				comboSBits = getComboIntFill(sBitMap, stopBits);

				comboBaud.setToolTipText("Baudrate (in BPS)");
				comboParity.setToolTipText("Parity (None, Even or Odd)");
				comboBits.setToolTipText("number of bits (5-8)");
				comboSBits.setToolTipText("number of stop bits (1 or 2)");

				baudRateConfigPanel.add(comboBaud);
				baudRateConfigPanel.add(comboParity);
				baudRateConfigPanel.add(comboBits);
				baudRateConfigPanel.add(comboSBits);
			}
			else
			{
				baudRateConfigPanel.add(new JLabel("no settings available"));
			}
		}

		baudRateConfigPanel.repaint();
		return baudRateConfigPanel;
	}

	/**
	 * Selects the item equal to select. If none matches, Swing leaves the first added item
	 * selected, so an unlisted baudrate shows as 300.
	 */
	private JComboBox<String> getComboIntFill(int[] mapList, int select)
	{
		JComboBox<String> combo = new JComboBox<String>();

		for (int i = 0; i < mapList.length; i++)
		{
			combo.addItem(Integer.toString(mapList[i]));

			if (mapList[i] == select)
				combo.setSelectedIndex(i);
		}

		return combo;
	}

	private JComboBox<String> getComboCharFill(char[] mapList, char select)
	{
		JComboBox<String> combo = new JComboBox<String>();

		for (int i = 0; i < mapList.length; i++)
		{
			combo.addItem(String.valueOf(mapList[i]));

			if (mapList[i] == select)
				combo.setSelectedIndex(i);
		}

		return combo;
	}

	/**
	 * Column 0 holds the state names, columns 1 to colorLength hold rotated color labels, and rows
	 * 1 to ledStateCount hold checkboxes, placed by explicit MigLayout "cell column row"
	 * constraints. ledStateCount indexes ledUsageState, so it may be at most 3.
	 */
	private JPanel getLedBuzzerConfig()
	{
		final String ledUsageState[] = { "ActiveLED", "AccessLED", "AlternateLED" };

		if (ledBuzzerConfigPanel == null)
		{
			ledBuzzerConfigPanel = new JPanel();

			if(ledStateCount < 0)
				ledStateCount = 0;

			ledBuzzerConfigPanel.setLayout(new MigLayout("wrap " + (ledStateCount + 1) + ",insets 0"));

			int colorLength = 0;
			if (ledColors != null)
				colorLength = ledColors.length;

			if ((colorLength <= 0) && !hasBuzzer)
			{
				ledBuzzerConfigPanel.add(new JLabel("Reader has no leds and buzzer"));
			}
			else
			{
				if (colorLength <= 0)
				{
					ledBuzzerConfigPanel.add(new JLabel("Reader has no leds"), "wrap");
				}
				else
				{
					// ledMap exists only when colors are given. Export and import loop over
					// ledColors.length, which is 0 in that case, so they never touch a missing
					// ledMap.
					ledMap = new JCheckBox[ledStateCount][colorLength];

					for (int i = 0; i < colorLength; i++)
					{
						JLabel rotatedLabel = new JLabel(ledColors[i]);
						rotatedLabel.setUI(new VerticalLabelUI(false));

						ledBuzzerConfigPanel.add(rotatedLabel, "cell " + (i + 1) + " 0");
					}

					for (int j = 0; j < ledStateCount; j++)
					{
						ledBuzzerConfigPanel.add(new JLabel(ledUsageState[j]), "cell 0 " + (j + 1));

						for (int m = 0; m < colorLength; m++)
						{
							ledMap[j][m] = new JCheckBox("");
							ledMap[j][m].setToolTipText(
									"Enable " + ledColors[m] + " LED when iProtect sends command: " + ledUsageState[j]);

							// The default mapping lights color j for state j, for example the
							// first color for ActiveLED; import uses the same diagonal when an
							// ledflag attribute is missing.
							if (j == m)
								ledMap[j][m].setSelected(true);

							ledBuzzerConfigPanel.add(ledMap[j][m], "cell " + (m + 1) + " " + (j + 1));
						}
					}

					// The duo-LED checkbox is created only inside the branch with LEDs, even when
					// duoLedCapable is true.
					if (duoLedCapable)
					{
						duoLed = new JCheckBox("Use only one LED");
						duoLed.setToolTipText("Use only one Led for the reader");
						if (duoLedDefaultOn)
							duoLed.setSelected(true);

						ledBuzzerConfigPanel.add(duoLed, "span " + (colorLength + 1) + ", wrap");
					}
				}

				if (!hasBuzzer)
					ledBuzzerConfigPanel.add(new JLabel("Reader has no buzzer"), "span 4,wrap");
				else
				{
					buzzer = new JCheckBox("Enable reader buzzer");
					buzzer.setToolTipText("Enable the buzzer of this reader");
					buzzer.setSelected(true);
					ledBuzzerConfigPanel.add(buzzer, "span 4,wrap");
				}
			}
		}

		return ledBuzzerConfigPanel;
	}

	/**
	 * Writes only the readerName attribute and returns true in every case.
	 */
	public boolean exportReaderName(Document doc, Element parent)
	{
		parent.setAttribute("readerName", readerSettingName);

		return true;
	}

	/**
	 * Writes the reader state onto parent and returns false with an error dialog when the protocol
	 * data or the special export fails; attributes already written stay on parent in that case.
	 */
	public boolean exportConfigurationXml(Document doc, Element parent)
	{
		String baudrateSetting = null;

		parent.setAttribute("protocol", xmlName);

		if (specialInterface != null)
		{
			// A special handler's settings override takes the place of the combo values; if both
			// give null, no baudrate attribute is written.
			baudrateSetting = specialInterface.getSettingsOverride();
		}

		if (baudrateSetting == null)
		{
			baudrateSetting = getBaudRate();
		}

		if (baudrateSetting != null)
		{
			parent.setAttribute("baudrate", baudrateSetting);
		}

		if (duoLedCapable)
		{
			// The duoLed attribute is written only when selected; import treats its presence, not
			// its value, as on.
			if (duoLed.isSelected())
			{
				parent.setAttribute("duoLed", "1");
			}
		}

		int lenLeds = 0;

		if (ledColors != null)
			lenLeds = ledColors.length;

		for (int i = 0; i < ledStateCount; i++)
		{
			int saveLedMap = 0;

			for (int j = 0; j < lenLeds; j++)
			{
				if (ledMap[i][j].isSelected())
				{
					// Bit j stands for color j: in state 1, checking colors 0 and 2 gives 1 | 4 =
					// 5, written as ledflag1="5".
					saveLedMap |= 1 << j;
				}
			}

			parent.setAttribute("ledflag" + (i + 1), "" + saveLedMap);
		}

		if (buzzer != null)
		{
			if (buzzer.isSelected())
				parent.setAttribute("buzzer", "1");
			else
				parent.setAttribute("buzzer", "0");
		}

		if (cardCodingPrefix != null)
		{
			Element tcl = doc.createElement("t_cl");
			// Stores the selected item's label, which import matches again case-insensitively to
			// reselect a built-in protocol.
			tcl.setAttribute("t_clProto", ((ProtoComboItem) readertcl.getSelectedItem()).toString());

			// Protocol data is required whenever a card coding prefix exists, even for a built-in
			// choice, because it is always embedded as Base64; the keystore below is embedded only
			// when valid.
			if (!xmlProto.isFileValid() || xmlProto.getFileSize() <= 0)
			{
				System.out.println("xml proto file " + xmlProto.isFileValid() + " size:" + xmlProto.getFileSize());
				JOptionPane.showMessageDialog(null, "Xml protocol is not valid!", "Reader " + parentPanel.getReaderId() + " error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			String xmlProt = Base64.encodeBytes(xmlProto.getFileData());
			Element xmlBase = doc.createElement("XMLProto");
			xmlBase.appendChild(doc.createCDATASection(xmlProt));
			tcl.appendChild(xmlBase);

			if (ktlProto.isFileValid())
			{
				String keyTool = Base64.encodeBytes(ktlProto.getFileData());
				Element keytoolBase = doc.createElement("keytool");
				keytoolBase.appendChild(doc.createCDATASection(keyTool));
				tcl.appendChild(keytoolBase);
			}

			parent.appendChild(tcl);
		}

		if (specialInterface != null)
		{
			if (specialInterface.exportXml(doc, parent) == false && parentPanel != null)
			{
				JOptionPane.showMessageDialog(null, "Could not export reader special config", "Reader "
						+  parentPanel.getReaderId() + " error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		System.out.println("we are done now!");
		return true;
	}

	public boolean importConfigurationXml(Document doc, Element parent)
	{
		Node node;

		// Without a baudrate attribute the combos keep their current values.
		if ((node = XmlDefClass.getNamedAttributeNode(parent, "baudrate")) != null)
		{
			System.out.println("reader baud rate: " + node.getNodeValue());
			setBaudrate(node.getNodeValue());
		}

		if (duoLed != null)
		{
			if(duoLedCapable  && XmlDefClass.getNamedAttributeNode(parent, "duoLed") != null)
			{
				duoLed.setSelected(true);
			}
			else
			{
				duoLed.setSelected(false);
			}
		}

		int lenLeds = 0;
		if (ledColors != null)
			lenLeds = ledColors.length;

		// A present ledflagN sets each color checkbox from its bit, for example 5 checks colors 0
		// and 2. A missing one restores the diagonal default for that row. Non-numeric values
		// throw NumberFormatException.
		for (int i = 0; i < ledStateCount; i++)
		{
			if ((node = XmlDefClass.getNamedAttributeNode(parent, "ledflag" + (i + 1))) != null)
			{
				int flag = Integer.parseInt(node.getNodeValue());

				System.out.println("node flag: " + flag);

				for (int j = 0; j < lenLeds; j++)
					if ((flag & (1 << j)) != 0)
						ledMap[i][j].setSelected(true);
					else
						ledMap[i][j].setSelected(false);
			}
			else
			{
				for (int j = 0; j < lenLeds; j++)
					ledMap[i][j].setSelected(false);

				if (i < lenLeds)
					ledMap[i][i].setSelected(true);
			}
		}

		if (buzzer != null)
		{
			// A missing buzzer attribute means on, matching the panel's default; "0" turns it off.
			buzzer.setSelected(false);
			if ((node = XmlDefClass.getNamedAttributeNode(parent, "buzzer")) != null)
			{
				if (Integer.parseInt(node.getNodeValue()) != 0)
					buzzer.setSelected(true);
			}
			else
				buzzer.setSelected(true);
		}

		// before the card protocol, whose built-in choice returns at once
		if (specialInterface != null)
		{
			if (specialInterface.importXml(doc, parent) == false)
			{
				JOptionPane.showMessageDialog(null, "Could not import reader special config", "Reader "
						+ parentPanel.getReaderId() + " error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		Element xmlChild;

		// Resetting to index 0 fires the combo's action listener, which loads or clears files for
		// that item. A config without t_cl, or a reader without a prefix, therefore keeps that
		// item.
		readertcl.setSelectedIndex(0);
		if (cardCodingPrefix != null && (xmlChild = XmlDefClass.getChildNamedNode(parent, "t_cl")) != null)
		{
			// a built-in protocol is selected by its name from the list

			if ((node = XmlDefClass.getNamedAttributeNode(xmlChild, "t_clProto")) != null)
			{
				String tclLabel = node.getNodeValue();

				if (!tclLabel.startsWith("<<Custom"))
				{
					for (int i = 0; i < xmlCardcodingFiles.size(); i++)
					{
						if ((xmlCardcodingFiles.get(i)).toString().equalsIgnoreCase(tclLabel))
						{
							// Selecting the match fires the action listener, which reloads that
							// protocol from the data store, so the embedded data is skipped.
							readertcl.setSelectedIndex(i);
							return true;
						}
					}
				}
			}

			// load data that is specific to the configuration file

			Element protoChild;
			// Reached for the custom label, or for a built-in label not found in the list; in both
			// cases the embedded Base64 data is loaded. Decoding errors are only printed, and
			// import still returns true.
			if ((protoChild = XmlDefClass.getChildNamedNode(xmlChild, "XMLProto")) != null)
			{
				System.out.println("xml proto detected");

				if ((node = XmlDefClass.getCDATANode(protoChild)) != null)
				{
					byte[] keyXml;
					try
					{
						if ((keyXml = Base64.decode(node.getNodeValue())) != null)
						{
							xmlProto.importFile(keyXml, keyXml.length);
						}
					}
					catch (DOMException e)
					{
						System.out.println("DOM error");
					}
					catch (IOException e)
					{
						System.out.println("IO error");
					}
				}
			}

			Element keytoolChild;
			if ((keytoolChild = XmlDefClass.getChildNamedNode(xmlChild, "keytool")) != null)
			{
				System.out.println("xml keytool detected");

				if ((node = XmlDefClass.getCDATANode(keytoolChild)) != null)
				{
					byte[] keyXml;
					try
					{
						if ((keyXml = Base64.decode(node.getNodeValue())) != null)
						{
							ktlProto.importFile(keyXml, keyXml.length);
						}
					}
					catch (DOMException e)
					{
						System.out.println("DOM error");
					}
					catch (IOException e)
					{
						System.out.println("IO error");
					}
				}
			}

			repaintButtons();
		}

		return true;
	}

	/**
	 * Green means the file is valid, red means the button is enabled but its file is invalid, and
	 * black means disabled. It needs both buttons to exist.
	 */
	private void repaintButtons()
	{
		Color badColor = new Color(255, 0, 0);
		Color okColor = new Color(0, 255, 0);
		Color disabledColor = new Color(0, 0, 0);

		if (btnProtocol.isEnabled())
		{
			if (xmlProto.isFileValid())
				btnProtocol.setBackground(okColor);
			else
				btnProtocol.setBackground(badColor);
		}
		else
			btnProtocol.setBackground(disabledColor);

		if (btnKeystore.isEnabled())
		{
			if (ktlProto.isFileValid())
				btnKeystore.setBackground(okColor);
			else
				btnKeystore.setBackground(badColor);
		}
		else
			btnKeystore.setBackground(disabledColor);
	}

	/**
	 * Currently loaded protocol XML and keystore, filled from the zip data store, a user-chosen
	 * file or an imported config; export embeds their data.
	 */
	private XmlDtdFile xmlProto;
	private KeytoolFile ktlProto;

	private BaseKpConfigurationPanel parentPanel;
	private SpecialConfigHandlerInterface specialInterface = null;

	private boolean duoLedDefaultOn;
	private boolean duoLedCapable;

	private String securityIcon;
	private String readerImage;
	private String readerSettingName;
	private String xmlName;

	/**
	 * A baudRate of 0 marks a reader without a serial preset; parity holds the first letter of the
	 * preset's second field.
	 */
	private int baudRate;
	private char parity;
	private int bits;
	private int stopBits;

	private String cardCodingPrefix;
	/**
	 * Zip entries scanned both for the protocol list and for the keystore a built-in protocol
	 * names.
	 */
	private ZipEntry protoFiles[];
	private boolean keystoreCapable;

	/**
	 * Number of LED state rows; values below 0 are raised to 0 when the LED panel is built.
	 */
	private int ledStateCount;

	private String[] ledColors = null;
	private boolean hasBuzzer;

	private JPanel baudRateConfigPanel = null;
	private JPanel ledBuzzerConfigPanel = null;
	private JPanel readerConfigPanel = null;

	private JButton btnProtocol = null;
	private JButton btnKeystore = null;

	private JCheckBox duoLed = null;
	private JCheckBox buzzer = null;

	private JComboBox<ProtoComboItem> readertcl = null;
	/**
	 * Holds the same items in the same order as readertcl, so import can use an index found here
	 * to select the combo entry.
	 */
	private ArrayList<ProtoComboItem> xmlCardcodingFiles = null;
	private JComboBox<String> comboBaud = null;
	private JComboBox<String> comboParity = null;
	private JComboBox<String> comboBits = null;
	private JComboBox<String> comboSBits = null;

	/**
	 * Indexed as [state][color], matching the bit positions of the ledflag attributes.
	 */
	private JCheckBox[][] ledMap = null;

	/**
	 * Only these values can be shown; a preset value outside a list falls back to the combo's
	 * first item.
	 */
	private static int[] baudMap = {
    300,
    600,
    1200,
    1800,
    2400,
    4800,
    9600,
    19200,
    38400,
    57600,
    115200 };

	/**
	 * Letters that parseBaud and the parity combo compare with the preset's parity character.
	 */
	private static char[] parityMap = {
		'n',
		'e',
		'o' };

	private static int[] bitsMap = {
		5,
		6,
		7,
		8 };

	private static int[] sBitMap = {
		1,
		2 };
}
