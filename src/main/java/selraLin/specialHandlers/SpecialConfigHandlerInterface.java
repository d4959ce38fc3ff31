package selraLin.specialHandlers;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * @brief Special configuration handler interface
 */
public interface SpecialConfigHandlerInterface {
	
	// get panel
	public JPanel getSpecialConfigButton();
	
	// import data
	public boolean importXml(Document doc, Element ConfigElement);
	
	// export data
	boolean exportXml(Document doc, Element ConfigElement);
	
	/**
	 * get settings override
	 * @return - IP address to override
	 */
	public String getSettingsOverride();
}
