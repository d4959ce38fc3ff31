/*
 * Moves panel configuration between the UI panels and a gzip-compressed tar (TAZ) archive, and
 * reads template files out of a kpData.zip bundle. Import unpacks the archive, buffers its
 * config.xml and readername.xml entries and hands each parsed document to every panel in list
 * order. Export asks every panel to add its settings to two fresh documents and copies
 * autostartup.sh from the bundle's config/ directory into a new archive. It then appends the two
 * serialized documents and, when a panel has an active reader configuration, a reader.md5 entry.
 * One bundle stream is kept open and rewound or reopened by each lookup, so only one entry read
 * from it can be in progress at a time.
 */
package com.renvavia.kpcontroler.datastore;

import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.renvavia.kpcontroler.configuration.BaseKpConfigurationPanel;
import com.renvavia.kpcontroler.settings.AppletSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class KpConfigurationDataStore {

	/**
	 * Shared kpData.zip stream, opened by the constructor and marked at its start;
	 * getZipStream(String) and listDirZipFiles rewind it with reset, or reopen it when reset is
	 * not possible, before each scan.
	 */
	private InputStream	zipStream			= null;
	private DocumentBuilderFactory	dbf			= null;
	/**
	 * Parser shared by both import readers, and document factory for both export builders; it
	 * stays null when the factory cannot create one.
	 */
	private DocumentBuilder			db			= null;
	
	/**
	 * Supplies the base location that getZipStream() prefixes to kpData.zip when trying the remote
	 * copy.
	 */
	private AppletSettings kpSettings;
	
	/*
	 * Extract a raw data from an taz file from readerName.xml and config.xml
	 */
	public boolean importTazFile(File fullTazFileName, List<BaseKpConfigurationPanel> panels)
		{

		TarInputStream		is				= null;
		FileInputStream		fis				= null;
		
		boolean readerNameXmlPresent		= false;
		boolean configXmlPresent			= false;
		
		byte[] readerNameFileBuffer = null;
		byte[] configFileBuffer = null;

		int readerNameBufferPos = 0;
		int bytesRead = 0;
		
		int configLength = 0;
		
		try
			{

			fis = new FileInputStream(fullTazFileName);
			GZIPInputStream gis = new GZIPInputStream(fis);
			is = new TarInputStream(gis);

			TarEntry entry;

			// Only the entry names decide: config.xml is matched case-sensitively, while
			// readername.xml is matched after lowercasing, so readerName.xml and READERNAME.XML
			// both qualify.
			while ((entry = is.getNextEntry()) != null)
				{

				if (entry.getName().endsWith("config.xml"))
					{
					// The buffer is sized from the tar header, and reading continues until the
					// stream signals the end of this entry; the int cast limits entries to below 2
					// GiB.
					configFileBuffer = new byte[(int) entry.getSize()];
					while ((bytesRead = is.read(configFileBuffer, configLength, (int) entry.getSize())) > 0)
						{
						configLength = configLength + bytesRead;
						}
					configXmlPresent = true;
					}
				else if(entry.getName().toLowerCase().endsWith("readername.xml")){
					readerNameFileBuffer = new byte[(int) entry.getSize()];
					while ((bytesRead = is.read(readerNameFileBuffer, readerNameBufferPos, (int) entry.getSize())) > 0)
						{
						readerNameBufferPos = readerNameBufferPos + bytesRead;
						}
					readerNameXmlPresent = true;

					}
				}
			
			// Both entries are required; a missing one shows a dialog and the import stops before
			// any panel is touched.
			if((readerNameXmlPresent==false) || (configXmlPresent==false)){
				JOptionPane.showMessageDialog(null, "Could not find config.xml or readername.xml in TAZ file, aborting!", "Taz file import error", JOptionPane.INFORMATION_MESSAGE);
				
				return false;
			}
			
			
			// Reader names are imported first. Because readConfigXml is called before ret is
			// tested in the && expression, the config document is still offered to the panels even
			// when the reader-name import returned false; the result is true only when both
			// succeed.
			boolean ret =  readReaderNameXml(panels,readerNameFileBuffer,is);
			
			return ( readConfigXml(panels,configFileBuffer,is) && ret );
			
		} catch (Exception ex)
			{
			// Any failure, such as an unreadable gzip or tar stream or an XML parse error, is only
			// printed and reported as false.
			ex.printStackTrace();
			}
		finally
			{
			// Close the tar file input stream, or the file when it is no gzip file
			try
				{
				if (is != null)
					is.close();
				else if (fis != null)
					fis.close();
				}
			catch (IOException ex)
				{
				}
			}
		return false;
	}
	
	/**
	 * Parses the buffered config.xml and lets each panel read its part, stopping at the first
	 * panel that refuses; panels after it keep their current values. Parse errors propagate to
	 * importTazFile.
	 */
	private boolean readConfigXml(List<BaseKpConfigurationPanel> panels, byte[] configXml, TarInputStream is) throws Exception {
		
		    InputSource xmlInput = new InputSource();
			// Bytes are decoded with the platform default charset, and because the parser receives
			// a character stream, the document's own encoding declaration does not change that
			// decoding.
			xmlInput.setCharacterStream(new StringReader(new String(configXml)));
		    Document xmldoc =  db.parse(xmlInput);

		    Element rootNode = xmldoc.getDocumentElement();
		    

	    	for(int j = 0 ; j < panels.size() ; j++ ){
	    	
	    		BaseKpConfigurationPanel kpPanel =  panels.get(j);
	    		
	    		if( kpPanel.importConfigXml(xmldoc, rootNode) ==false )
	    		{
					JOptionPane.showMessageDialog(null, "Could not import configuration in '" + kpPanel.getMainClassName() +"', aborting!", "Taz file import error", JOptionPane.INFORMATION_MESSAGE);
					return false;
	    		}
	    			
	    	}
	    		 
			/*
			 * Test passed t this point... Config is correctly readen...
			 */
			is.close();
			return true;
			
	}
	
	/**
	 * Same flow as readConfigXml, but for readername.xml through each panel's importReaderNameXml.
	 * It also closes the tar stream on success, which is why importTazFile must have read every
	 * entry before calling it.
	 */
	private boolean readReaderNameXml(List<BaseKpConfigurationPanel> panels,byte[] readerNameXml, TarInputStream is) throws Exception  {

		    InputSource xmlInput = new InputSource();
			xmlInput.setCharacterStream(new StringReader(new String(readerNameXml)));
		    Document xmldoc =  db.parse(xmlInput);

		    Element rootNode = xmldoc.getDocumentElement();
		    

	    	for(int j = 0 ; j < panels.size() ; j++ ){
	    	
	    		BaseKpConfigurationPanel kpPanel =  panels.get(j);
	    		if( kpPanel.importReaderNameXml(xmldoc, rootNode) ==false )
	    		{    		
					JOptionPane.showMessageDialog(null, "Could not import configuration in '" + kpPanel.getMainClassName() +"', aborting!", "Taz file import error", JOptionPane.INFORMATION_MESSAGE);
					return false;
	    		}
	    			
	    	}
	    		 
			/*
			 * Test passed t this point... Config is correctly readen...
			 */
			is.close();
			return true;
	}
	
	/**
	 * Creates an empty document whose root element is polyxSettings and lets every panel append
	 * its settings in list order; the first panel to report failure shows an error and makes the
	 * whole result null.
	 */
	private Document  buildConfigXml(List<BaseKpConfigurationPanel> panels  ){
		
		// Config stuff
	    Document xmldoc = db.newDocument(); 
	    Element rootNode = null;
		
		// Now we can rebuild new XML tree..
	    rootNode = xmldoc.createElement("polyxSettings");
	    xmldoc.appendChild(rootNode);
	    
	    for (BaseKpConfigurationPanel kpPanel : panels )
	 			if( kpPanel.exportConfigXml(xmldoc, rootNode) ==false){
	 				JOptionPane.showMessageDialog(null, "Failed to export configuration from '" + kpPanel.getMainClassName() +"', aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
	 				return null;
	 			}
	    

		 return xmldoc;	    	
	}
	
	/**
	 * Builds the readerName.xml document the same way, through each panel's exportReaderNameXml.
	 */
	private Document  buildReaderNameXml(List<BaseKpConfigurationPanel> panels  ){
		
		// Config stuff
	    Document xmldoc = db.newDocument(); 
	    Element rootNode = null;
		
		// Now we can rebuild new XML tree..
	    rootNode = xmldoc.createElement("polyxSettings");
	    xmldoc.appendChild(rootNode);
	    
	    for (BaseKpConfigurationPanel kpPanel : panels )
	 			if( kpPanel.exportReaderNameXml(xmldoc, rootNode) ==false){
	 				JOptionPane.showMessageDialog(null, "Failed to export configuration from '" + kpPanel.getMainClassName() +"', aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
	 				return null;
	 			}
	    

		 return xmldoc;	    	
	}


	/**
	 * Opens the target file as gzip and starts a tar archive holding only autostartup.sh, copied
	 * from the first listed bundle entry whose name ends with that text. The archive is returned
	 * still open so dumpFile can append to it; a null result signals failure.
	 */
	private TarArchive  buildTazFile(File fullTazFileName, ZipEntry[] zipFiles ) {

		TarArchive tarOutputStream = null;
		ZipEntry zipEntry = null;
		byte[] inputbuffer = null;
		int totalbytes = 0;
	
		try {
			FileOutputStream fous = new FileOutputStream(fullTazFileName);			
			GZIPOutputStream gzos = new GZIPOutputStream(fous);
			
			// write out extra files
			tarOutputStream = new TarArchive(gzos, 10 * 1024);
			tarOutputStream.setDebug(false);
			tarOutputStream.setVerbose(false);
			tarOutputStream.setTarProgressDisplay(null);
			tarOutputStream.setKeepOldFiles(false);
			tarOutputStream.setAsciiTranslation(false);
			
			// User and group ids 0 with the names root and atlas are recorded for the archive;
			// each TarEntry below sets the same names itself.
			tarOutputStream.setUserInfo(0, "root", 0, "atlas");

			for(int i=0 ; i<zipFiles.length ; i++){
				if(zipFiles[i]==null)
					continue;
				
				// Matching is by suffix, so config/autostartup.sh qualifies; the search stops at
				// the first match.
				if(zipFiles[i].getName().endsWith("autostartup.sh")){
					zipEntry = zipFiles[i];
					inputbuffer = new byte[(int)zipEntry.getSize()];
					// A short read, or the -1 and -2 error codes from zipReadFile, differ from the
					// expected size and abort here.
					totalbytes = zipReadFile(zipEntry.getName(), inputbuffer, (int)zipEntry.getSize() );
					if(totalbytes != (int)zipEntry.getSize()){
						JOptionPane.showMessageDialog(null, "Failed to find nessecairy autostartup.sh, aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
						gzos.close();
						return null;
					}
					break;
				}
			}


			// Reached without a match when no listed entry ends with autostartup.sh, which
			// includes an empty list.
			if ((zipEntry == null) || (inputbuffer==null)) {
				JOptionPane.showMessageDialog(null, "Failed to allocate ZIP entry, aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
				gzos.close();
				return null;
			}

			// The script is stored at the archive root under its bare name, whatever directory it
			// had in the bundle.
			TarEntry otarentry = new TarEntry("autostartup.sh");
			otarentry.setSize(zipEntry.getSize());		
			otarentry.setGNUTarFormat();
			otarentry.setGroupName("atlas");
			otarentry.setUserName("root");

			tarOutputStream.writeEntry(otarentry, true, inputbuffer, (int)zipEntry.getSize());

		} catch (FileNotFoundException fnfex) {
			JOptionPane.showMessageDialog(null, "Could not save TAZ file, aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "TAZ file IO exception error, aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
			tarOutputStream = null;
		} catch (TransformerFactoryConfigurationError fcerr) {
			JOptionPane.showMessageDialog(null, "XML output configuration error, aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
		}catch (Exception ex) {
			ex.printStackTrace();
			tarOutputStream = null;
		}

		return tarOutputStream;
		 
	}
	
	/**
	 * Appends config.xml, readerName.xml and optionally reader.md5 to the archive from
	 * buildTazFile, in that order, then finishes and closes it. If that archive is null, the first
	 * write throws and the catch turns it into false.
	 */
	private boolean dumpFile(Document configXml, Document readerNameXml, TarArchive tarOutputStream, List<BaseKpConfigurationPanel> panels) {
			
			    try
				{
					// convert configuration document to string format...
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					StreamResult strOut = new StreamResult(new StringWriter());
		
					DOMSource xmlSource = new DOMSource(configXml );
					transformer.transform(xmlSource, strOut);
		
					String config = strOut.getWriter().toString();
		
					
					// write out config file
					byte[] configBytes = config.getBytes();
					TarEntry otarentry = new TarEntry("config.xml");
					// The tar size must equal the bytes written, so it is taken from the encoded
					// bytes, not the string length; getBytes uses the platform default charset.
					otarentry.setSize(configBytes.length);
					otarentry.setGNUTarFormat();
					otarentry.setGroupName("atlas");
					otarentry.setUserName("root");
		
					tarOutputStream.writeEntry(otarentry, true, configBytes, configBytes.length);
					
					
					// convert readername document to string format...
					Transformer transformer2 = TransformerFactory.newInstance().newTransformer();
					transformer2.setOutputProperty(OutputKeys.INDENT, "yes");
					StreamResult strOut2 = new StreamResult(new StringWriter());
		
					DOMSource xmlSource2 = new DOMSource(readerNameXml );
					transformer2.transform(xmlSource2, strOut2);
		
					String reader = strOut2.getWriter().toString();
		
					
					// write out readername file
					byte[] readerBytes = reader.getBytes();
					TarEntry otarentry2 = new TarEntry("readerName.xml");
					otarentry2.setSize(readerBytes.length);
					otarentry2.setGNUTarFormat();
					otarentry2.setGroupName("atlas");
					otarentry2.setUserName("root");
		
					tarOutputStream.writeEntry(otarentry2, true, readerBytes, readerBytes.length);
	
					
					/*
					 * Write md5 file, if readers are configured
					 */
					boolean useMd5File=false;
	
					// One panel with an active reader configuration is enough to add reader.md5.
					for(int x=0 ; x<panels.size() ; x++){
						BaseKpConfigurationPanel subPanel = panels.get(x);
						if(subPanel.isActiveReaderConfig()){
							useMd5File=true;
							break;
						}
					}
	
					if(useMd5File==true){
						String md5 = "00000000000000000000000000000000  reader.md5";
						
						// write out md5
						TarEntry otarentry3 = new TarEntry("reader.md5");
						otarentry3.setSize(md5.length());
						otarentry3.setGNUTarFormat();
						otarentry3.setGroupName("atlas");
						otarentry3.setUserName("root");
		
						tarOutputStream.writeEntry(otarentry3, true, md5.getBytes(), md5.length());
						
					}
					
					// Closing the archive writes its end and closes the gzip and file streams
					// beneath it, so the file is complete only after this call.
					tarOutputStream.closeArchive();
					return true;
	
				} catch (Exception ex) {
					// On failure the archive is still closed to release the file; the partly
					// written file stays on disk.
					ex.printStackTrace();
					try {
						if (tarOutputStream != null)
							tarOutputStream.closeArchive();
					} catch (IOException closeEx) {
					}
				}
		return false;
	}
		 

	/**
	 * Returns true only when the archive was written completely. Both documents are built before
	 * the output file is created, so a panel that fails to export leaves no file behind; an
	 * existing file is overwritten only once buildTazFile opens it.
	 */
	public boolean exportTazFile(File fullTazFileName, List<BaseKpConfigurationPanel> panels) {

		/*
		 * We need to open original autostartup.sh file...
		 * Build our own config.xml
		 * build readers
		 * build our own tarball file....
		 * 
		 */
		
		ZipEntry[] zipFiles = listDirZipFiles("config/");
		
		// null means the bundle could not be opened at all; an empty array passes here and is
		// rejected later in buildTazFile.
		if(zipFiles==null){
			JOptionPane.showMessageDialog(null, "No configuration files found, aborting!", "Taz file creation error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		/*
		 * Build the config XML document...
		 */
		Document xmldoc = buildConfigXml(panels);
		
		/*
		 * Build the reader name XML document...
		 */
		Document readernamexmldoc = buildReaderNameXml(panels);
		
		if((xmldoc==null) || (readernamexmldoc==null))
			return false;
		
		/*
		 * Correctly setup TAR files output stream...
		 */
		TarArchive tarOutputStream = buildTazFile(fullTazFileName,zipFiles);
		

	    return dumpFile(xmldoc,readernamexmldoc,tarOutputStream,panels );
	    	
	}
	
	
	/**
	 * Opens kpData.zip, first from the URL formed by appending it to the settings' file location,
	 * then from the root of the classpath, and returns null when neither is found.
	 */
	private InputStream getZipStream(){
		InputStream is = null;
		
		/*
		  * Check if we can load defaults dynamically from this server...
		  */
		if(is==null){
			System.out.println("trying to find data file on location: " + kpSettings.getFileLocation());
			try {
				is = new URL(kpSettings.getFileLocation() + "kpData.zip").openStream();
			} catch (MalformedURLException e) {
				e.getStackTrace();
			} catch (IOException e) {
				e.getStackTrace();
			}
			
			if(is==null)
				System.out.println("failed to load");
			
		}

		
		/*
		 * Check if we can load defaults from local JAR file...
		 */
		if(is==null){
			System.out.println("trying to find data file in JAR");
			is = getClass().getResourceAsStream("/kpData.zip");
			
			if(is==null)
				System.out.println("failed to load");
		}
		
	
		// On a stream without mark support, mark has no effect, and the lookups then reopen the
		// bundle instead of resetting it.
		if(is!=null){
			// the limit keeps the whole archive, so reset goes back to its start
			is.mark(Integer.MAX_VALUE);
		}
		else{
			System.out.println("could not open zip stream...");
		}

		return is;
	}
	
	/**
	 * Prepares the shared parser and opens the bundle stream right away, so the remote or
	 * classpath lookup happens at construction.
	 */
	public KpConfigurationDataStore(AppletSettings kpSettings){
		
		this.kpSettings = kpSettings;
		
		dbf = DocumentBuilderFactory.newInstance();
		// imported TAZ files must not pull in external entities
		try{
			// The three features are set in one try, so if the parser rejects one, the ones after
			// it are not applied either.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch(ParserConfigurationException pce){
			System.out.println("xml parser does not support disabling external entities");
		}
		try{
			db = dbf.newDocumentBuilder();
		} catch(ParserConfigurationException pce){
			System.out.println("failed to load xml document builder");
		}

		zipStream = getZipStream();
		
		return;
	}
	
    /**
     * Rewinds or reopens the shared bundle stream and scans it for a non-directory entry whose
     * name equals zipEntryName ignoring case. The returned stream is positioned at that entry's
     * data; since it wraps the shared stream, the next lookup rewinds it, so the caller must
     * finish reading first. Returns null when no entry matches.
     */
    public ZipInputStream getZipStream(String zipEntryName){

    	ZipInputStream zipInputStream = null;
    	/*
    	 * return zipInputStream if we do not have any opened ZIP files
    	 * otherwise jus reset existing stream...
    	 */
    	if(zipStream==null)
    		zipStream = getZipStream();

      
    	try{
	    	// reset returns to the mark set in getZipStream(), the start of the archive; without
	    	// mark support the stream is closed and reopened instead.
	    	if(zipStream.markSupported()){
	    		System.out.println("resetting stream should be supported");
	    		zipStream.reset();
	    	}
	    	else{
	    		zipStream.close();
	    		zipStream=null;
	    	}
    	} catch( IOException ioe){
    		System.out.println("cannot reset stream!");
    		zipStream = null;
    	}
    	
    	if(zipStream==null){
    		System.out.println("cannot reset stream... probably JAR stream");
    		zipStream = getZipStream();
    	}
    	
    	zipInputStream = new ZipInputStream(zipStream);
    	
			try {
				ZipEntry zipEntry = null;
				// available() stays nonzero until getNextEntry has returned null, after which it
				// reports 0 and the loop ends; that is why a null entry only continues.
				while( zipInputStream.available()!=0 ){
					try {
						zipEntry = zipInputStream.getNextEntry();
						if(zipEntry==null)
							continue;
						if(zipEntry.isDirectory()==true)
							continue;
						if(zipEntry.getName().equalsIgnoreCase(zipEntryName))
							return zipInputStream;
					} catch (IOException e) {
						System.out.println("zip entry failure");
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				System.out.println("zip file failure");
				e.printStackTrace();
				return null;
			}
		
		return null;
    }


    /**
     * Reads the named bundle entry into buffer, up to bufferSize bytes, returning the byte count,
     * -1 when the entry is not found and -2 on a read error. Example: a 120-byte entry with
     * bufferSize 120 returns 120, because the last read asks for 0 bytes, gets 0 and ends the
     * loop.
     */
    private int zipReadFile(String zipEntryName,byte[] buffer, int bufferSize){
    	InputStream zipInputStream = null;
    	int bytesRead = 0;
    	int totalbytes=0;
    
    	
		zipInputStream = getZipStream(zipEntryName);  
		if(zipInputStream==null)
			return -1;
    	
    	try {
			while ((bytesRead = zipInputStream.read(buffer, totalbytes, bufferSize-totalbytes)) > 0) {
				totalbytes = totalbytes + bytesRead;
			}
		} catch (IOException e) {
			return -2;
		}

    	return totalbytes;
    }

    /**
     * Lists the non-directory entries whose names start with zipDirectoryName, such as
     * config/autostartup.sh for config/. Prefix matching is case-sensitive, unlike
     * getZipStream(String). Returns an empty array when nothing matches and null only when the
     * bundle cannot be opened.
     */
    public ZipEntry[] listDirZipFiles(String zipDirectoryName){
    	
    	if(zipStream==null)
    		zipStream = getZipStream();
    	if(zipStream==null)
    		return null;
    	
    	try{
	    	if(zipStream.markSupported()){
	    		zipStream.reset();
	    	}
	    	else{
	    		zipStream.close();
	    		zipStream=null;
	    	}
    	} catch( IOException ioe){
    		System.out.println("cannot reset stream!");
    		zipStream = null;
    	}
    	
    	if(zipStream==null){
    		System.out.println("cannot reset stream... probably JAR stream");
    		zipStream = getZipStream();
    	}
    	
    	ZipInputStream zipInputStream = new ZipInputStream(zipStream);

    	ArrayList<ZipEntry> newEntries = new ArrayList<ZipEntry>();
    	
		try {
			ZipEntry zipEntry = null;
			while( zipInputStream.available()!=0 ){
				try {
					zipEntry = zipInputStream.getNextEntry();
					// Unlike the single-entry lookup, a null entry ends the scan directly.
					if(zipEntry==null)
						break;
					if(zipEntry.isDirectory()==true)
						continue;
					
						if(zipEntry.getName().startsWith(zipDirectoryName)){
							newEntries.add(zipEntry);
						}
					
					
				} catch (IOException e) {
					System.out.println("zip entry failure");
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			System.out.println("zip file failure");
			e.printStackTrace();
		}
    	
		// toArray fills this presized array and returns it.
		ZipEntry arry[] = new ZipEntry[newEntries.size()];
		arry = newEntries.toArray(arry);
		return arry;
    }



	
}
