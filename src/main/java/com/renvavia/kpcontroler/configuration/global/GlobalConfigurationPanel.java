/*
 * Builds the General tab, which holds one password field and a save checkbox, and maps it to a
 * global element with an ipcConfig child whose ipcPassword attribute holds the password text. The
 * constructor's init call adds the tab and so creates the pane, the field and savePaneData, which
 * both XML methods use. Export writes nothing when saving is unchecked. Import first clears the
 * field and the save flag, then restores them only when the elements are found.
 */
package com.renvavia.kpcontroler.configuration.global;

import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.configuration.dataparse.XmlDefClass;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GlobalConfigurationPanel extends BaseKpConfigurationPanel {
	
    private JPanel generalPane 	  			= null;
    private JPasswordField password		= null;
        
	
	public GlobalConfigurationPanel(JTabbedPane tabPane) {
		super(tabPane);
		init();
	}
	
	
	@Override
	protected void init() {
		parentTabPane.addTab(getMainClassName(), createImageIcon("/icons/rapport.gif",
				getMainClassTip()), getMainClassPane(), getMainClassTip());

		
	}
	

    /**
     * Created once with 24 columns; each typed character is shown as an asterisk.
     */
    private JPasswordField getPasswordField() 
    {
    	if (password == null)
    	{
    		password = new JPasswordField(24);
    		password.setEchoChar('*');
    		
    	}
    	
    	return password;
    }

    

	/**
	 * A null path gives no icon. Otherwise the classpath resource is used, with a fallback to a
	 * file under ./images relative to the working directory.
	 */
	private ImageIcon createImageIcon(String path,
            String description) {
		
		if (path == null)
			return null;
		
        URL imgURL = this.getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            return new ImageIcon("./images"+path);
        }
    }
	
	@Override
	public JPanel getMainClassPane() {
		if (generalPane == null) {
			generalPane = new JPanel();
			generalPane.setLayout(new MigLayout("wrap 4"));

			JLabel jl2 = new JLabel(
					"Enter password to enable remote diagnostics viewing (leave blank to disable)");
			generalPane.add(jl2, "span 4, wrap");

			JLabel jl1 = new JLabel("Password:");
			generalPane.add(jl1);
			generalPane.add(getPasswordField(), "wrap");

			savePaneData = new JCheckBox(
					"Save the information into the configuration file.");
			generalPane.add(savePaneData, "span 4, pushy, bottom");
			savePaneData.setSelected(true);
		}
		return generalPane;
	}

	@Override
	public String getMainClassName() {
		return "General";
	}

	@Override
	public String getMainClassTip() {
		return "General Polyx settings";
	}

	@Override
	public boolean isActiveReaderConfig() {
		return false;
	}


	@Override
	public boolean exportReaderNameXml(Document doc, Element parentElement) {
		return true;
	}

	@Override
	public boolean importReaderNameXml(Document doc, Element parentElement) {
		return true;
	}


	@Override
	public boolean exportConfigXml(Document doc, Element parentElement) {
		if (!savePaneData.isSelected())
			return true;

		Element kpGlobal = doc.createElement("global"); 
		Element IPCnode = doc.createElement("ipcConfig");
	
		// The characters become a String and are stored exactly as typed, so an empty field gives
		// an empty ipcPassword value.
		char[] passwordChars = password.getPassword();
		String pass = String.valueOf(passwordChars);
		IPCnode.setAttribute("ipcPassword", pass);
		
		kpGlobal.appendChild(IPCnode);
		
		parentElement.appendChild(kpGlobal);

		return true;
	}
	
	@Override
	public boolean importConfigXml(Document doc, Element parentElement) {

		Element globNode = XmlDefClass.getFirstXmldocNamedNode(doc, "global");
		
		// Resetting first stops an earlier document's password and save flag from surviving a load
		// that lacks these elements.
		password.setText("");
		savePaneData.setSelected(false);
		if  (globNode == null)
			return true;

		savePaneData.setSelected(true);
		
		Node ipcPass;
		Element ipcPassEl;
		
		// Because of short-circuit evaluation, the attribute is looked up only after the ipcConfig
		// child is found. If either is absent the field stays empty while saving stays checked.
		if ((ipcPassEl = XmlDefClass.getChildNamedNode(globNode, "ipcConfig")) != null &&
			(ipcPass = XmlDefClass.getNamedAttributeNode(ipcPassEl, "ipcPassword")) != null)
		{
			password.setText(ipcPass.getNodeValue());
		}

		
		return true;
	}

}
