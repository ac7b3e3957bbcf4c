/*
 * Encodes numbered JPEG frames into a QuickTime movie using JMF. makeMovie makes sure the output
 * name ends in ".mov", resolves it with FileUtil.writeFilePath and turns it into a MediaLocator.
 * doIt then wraps an ImageDataSource in a Processor, moves it through configure and realize,
 * attaches a DataSink and blocks until the file is written. controllerUpdate and dataSinkUpdate
 * wake those waits through the waitSync and waitFileSync monitors and their flags. Each
 * ImageSourceStream.read call loads one frame file, counting with the outer field nextImage up to
 * numImages.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import javax.media.Buffer;
import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.PrefetchCompleteEvent;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;
import javax.swing.JOptionPane;

/**
 * This program takes a list of JPEG files and convert them into
 * a QuickTime movie.
 */
public class ImagesToMovie implements ControllerListener, DataSinkListener {

	/**
	 * get() creates this shared instance lazily; instances made with new, as SimpleMovie does, are
	 * separate from it.
	 */
	static public ImagesToMovie	imagesToMovie = null;
	
	Object waitSync = new Object();
	/**
	 * This flag is guarded by waitSync. A ResourceUnavailableEvent clears it, a configure, realize
	 * or prefetch completion sets it, and waitForState returns it.
	 */
	boolean stateTransitionOK = true;
	Object waitFileSync = new Object();
	/**
	 * fileDone and fileSuccess are guarded by waitFileSync and written by dataSinkUpdate.
	 */
	boolean fileDone = false;
	boolean fileSuccess = true;
	boolean bDebug = false;
	/**
	 * The stream resets this count to 0 and increments it before each read, so frame numbering
	 * starts at 1.
	 */
	int nextImage = 0;
	int numImages = 100;
	int width = 100;
	int height = 100;
	int frameRate = 5;
	String moviePath;
	String srcPath;
	Dimension dimCanvas;
	Point pointCanvas;
	/**
	 * The pattern pads frame numbers to four digits, so 7 becomes "0007".
	 */
	DecimalFormat formatter = new DecimalFormat("0000");
	
	static public ImagesToMovie get()
	{
		if (imagesToMovie == null)
		{
			imagesToMovie = new ImagesToMovie(); 
		}
		return imagesToMovie;
	}
	
	/**
	 * makeMovie appends ".mov" unless the name already ends in ".mov" or ".MOV", so "out" becomes
	 * "out.mov" but "out.Mov" becomes "out.Mov.mov".
	 */
	public void makeMovie(String movieFile, int width, int height, int numImages, int frameRate, String srcPath)
	{
		this.numImages = numImages;
		moviePath = movieFile;
		this.srcPath = srcPath;
		if ( !moviePath.endsWith(".mov") && !moviePath.endsWith(".MOV") )
			moviePath = moviePath + ".mov";
		 
		// A bare name has no parent directory, so it yields null here and the user sees a dialog.
		String path = FileUtil.writeFilePath(moviePath);
		if (path == null)
		{
            JOptionPane.showMessageDialog(null, "Could not create file: " + "\n " + moviePath);
            return;
		}
		String mediaPath = "file://" + path;
		
		 if (bDebug) {
			 if ( FileUtil.iswindows() )
				 JOptionPane.showMessageDialog(null, "make file: " + movieFile + " \n Windows path: " + path);
		 }
		
		MediaLocator mediaLocator;
		// Because the colon sits at index 4, createMediaLocator takes its URL branch.
		if ( (mediaLocator = createMediaLocator(mediaPath)) == null )
		{
            System.out.println("Cannot build media locator from: " + mediaPath);
            return;
		}
		doIt(width, height, frameRate, mediaLocator);
	}
    
    /**
     * Given the frame size and rate, make a movie from the numbered images.
     */
    public boolean doIt(int width, int height, int frameRate, MediaLocator mediaLocator) {
    	// doIt runs the whole pipeline and returns true only when the DataSink reports end of
    	// stream without an error.
    	ImageDataSource mediaSource;
    	// Building the stream resets nextImage to 0, so each run starts again at frame 1.
    	mediaSource = new ImageDataSource(width, height, frameRate);
    	
    	if (bDebug) {
    		System.out.println("create movie file: " + moviePath);
    		System.out.println(" width: " + width + " height: " + height + " rate: " + frameRate);
    		System.out.println("- create processor for the image datasource ...");
    	}
    	
        Processor mediaProc;
        try {
        	mediaProc = Manager.createProcessor(mediaSource);
        } catch (Exception e) {
            System.out.println("Yikes!  Cannot create a processor from the data source.");
            return false;
        }
        
        // register it to make sure the controllerUpdate be called back later
        mediaProc.addControllerListener(this);
        
        // Put the Processor into configured state so we can set some
        // processing options on the processor.
        mediaProc.configure();
        // Configuration must finish before the content descriptor and track formats can be set.
        if (!waitForState(mediaProc, Processor.Configured)) {
            System.out.println("Failed to configure the processor.");
            return false;
        }
        
        // Set the output content descriptor to QuickTime
        mediaProc.setContentDescriptor(new ContentDescriptor(FileTypeDescriptor.QUICKTIME));
        
        // Query for the processor for supported formats.
        // Then set it on the processor.
        TrackControl tcs[] = mediaProc.getTrackControls();
        // ImageDataSource exposes a single stream, so track 0 is the only track, and the first
        // supported format is taken.
        Format f[] = tcs[0].getSupportedFormats();
        if (f == null || f.length <= 0) {
            System.out.println("The mux does not support the input format: " + tcs[0].getFormat());
            return false;
        }
        
        // Set the track format.
        tcs[0].setFormat(f[0]);
        if (bDebug)
        	System.out.println("Setting the track format to: " + f[0]);
        
        // realize the processor
        mediaProc.realize();
        if (!waitForState(mediaProc, Processor.Realized)) {
            System.out.println("Failed to realize the processor.");
            return false;
        }
        
        // Now, we'll need to create a DataSink.
        DataSink dsink;
        // createDataSink has already opened the sink, but it is not started until the processor
        // starts.
        if ((dsink = createDataSink(mediaProc, mediaLocator)) == null) {
            System.out.println("Failed to create a DataSink for the given output MediaLocator: " + mediaLocator);
            return false;
        }
        
        // register it to make sure the dataSinkUpdate will be called back later
        dsink.addDataSinkListener(this);
        // Cleared before starting, so waitForFileDone blocks until this run's EndOfStream or error
        // event, and reports only this run's error.
        fileDone = false;
        fileSuccess = true;
        
        if (bDebug)
        	System.out.println("start processing...");
        
        // OK, we can now start the actual transcoding
       try {
            mediaProc.start();
            dsink.start();
        } catch (IOException e) {
            System.out.println("IO error during processing");
            dsink.close();
            mediaProc.close();
            return false;
        }

        // Wait for EndOfStream event.
        boolean fileWritten = waitForFileDone();
        
        // close right away
        try {
        	// Close errors are ignored. The processor itself is stopped and closed in
        	// controllerUpdate when EndOfMediaEvent arrives.
        	dsink.close();
        } catch (Exception e) {
        }
        
        // Cleanup.
        mediaProc.removeControllerListener(this);
        
        if (bDebug)
        	System.out.println("...done processing.");

        // This is false if a DataSinkErrorEvent ended the wait.
        return fileWritten;
    }

	public void setDebugMode(boolean bDebug) {
		this.bDebug = bDebug;
	}
    
    /**
     * Create the DataSink.
     */
    DataSink createDataSink(Processor p, MediaLocator outML) {
    	// Returns null when the processor has no output DataSource, or when creating or opening
    	// the sink throws.
    	DataSource dataOutput;
        if ((dataOutput = p.getDataOutput()) == null) {
            System.out.println("Something is really wrong: the processor does not have an output DataSource");
            return null;
        }
        
        if (bDebug)
        	System.out.println("- create DataSink for: " + outML);
        
        DataSink dsink;
        try {
            dsink = Manager.createDataSink(dataOutput, outML);
            dsink.open();
        } catch (Exception e) {
            System.out.println("Cannot create the DataSink: " + e);
            return null;
        }

        return dsink;
    }

    /**
     * Block until the processor has transitioned to the given state.
     * Return false if the transition failed.
     */
    boolean waitForState(Processor p, int state) {
        // Processor states are ordered integers, so the loop waits until the state reaches the
        // target. After each notifyAll it checks again, and it exits early once stateTransitionOK
        // is false. An interrupt ends the wait and returns the current flag.
        synchronized (waitSync) {
            try {
                while (p.getState() < state && stateTransitionOK)
                    waitSync.wait();
            } catch (Exception e) {}
        }
        return stateTransitionOK;
    }

    /**
     * Controller Listener.
     */
    public void controllerUpdate(ControllerEvent evt) {

        // Called on JMF event threads. Completion events release waitForState with success, and a
        // ResourceUnavailableEvent releases it with failure. Any exception here shows a dialog and
        // exits the JVM.
        try {
	        if (evt instanceof ConfigureCompleteEvent ||
	                evt instanceof RealizeCompleteEvent ||
	                evt instanceof PrefetchCompleteEvent) {
	                synchronized (waitSync) {
	                    stateTransitionOK = true;
	                    waitSync.notifyAll();
	                }
	        } else if (evt instanceof ResourceUnavailableEvent) {
                synchronized (waitSync) {
                    stateTransitionOK = false;
                    waitSync.notifyAll();
                }
	        } else if (evt instanceof EndOfMediaEvent) {
            evt.getSourceController().stop();
            evt.getSourceController().close();
	        }
	    } catch (Exception ex) {
	    	JOptionPane.showMessageDialog(null, "Movie maker error: " + " \n" + ex.toString() );
	    	System.exit(0);
	    }
    }
    
    /**
     * Block until file writing is done. 
     */
    boolean waitForFileDone() {	
    	// Waits until dataSinkUpdate sets fileDone, then returns whether the write succeeded.
    	synchronized (waitFileSync) {
    	    try {
        		while (!fileDone)
        		    waitFileSync.wait();
    	    } catch (Exception e) {}
    	}
        return fileSuccess;
    }
    
    /**
     * Event handler for the file writer.
     */
    public void dataSinkUpdate(DataSinkEvent evt) {
	
    	// Both end events set fileDone under the lock, so the waiter wakes. Only an error clears
    	// fileSuccess.
    	if (evt instanceof EndOfStreamEvent) {
    	    synchronized (waitFileSync) {
        		fileDone = true;
        		waitFileSync.notifyAll();
    	    }
    	} else if (evt instanceof DataSinkErrorEvent) {
    	    synchronized (waitFileSync) {
        		fileDone = true;
        		fileSuccess = false;
        		waitFileSync.notifyAll();
    	    }
    	}
    }
    
    /**
     * Create a media locator from the given string.
     */
    static MediaLocator createMediaLocator(String url) {
    	// There are three cases. A colon after the first character means the string is used as a
    	// URL. A leading separator gets a "file:" prefix. Anything else is resolved against
    	// user.dir, so "clip.mov" under "/home/x" becomes "file:/home/x/clip.mov".
    	if (url.indexOf(":") > 0) {
	        MediaLocator ml = new MediaLocator(url);
	        if (ml != null)
	        	return ml;
    	}

        if (url.startsWith(File.separator)) {
	        MediaLocator ml = new MediaLocator("file:" + url);
		    if (ml != null)
		    	return ml;
        } else {
            String file = "file:" + System.getProperty("user.dir") + File.separator + url;
            MediaLocator ml = new MediaLocator(file);
            if (ml != null)
            	return ml;
        }

        return null;
    }
    
    private String getImagePath(int i)
    {
    	// srcPath must end in a separator. For example, "/tmp/" with i = 3 gives
    	// "/tmp/jmfframe0003.jpeg".
    	return srcPath + "jmfframe" + formatter.format(i) + ".jpeg";
    }
    
    /**
     * A pull source with one stream. Its lifecycle methods do nothing because frames are read from
     * files on demand, and it declares raw content.
     */
    class ImageDataSource extends PullBufferDataSource {
    	ImageSourceStream streams[] = new ImageSourceStream[1];

    	ImageDataSource(int width, int height, int frameRate) {
    		streams[0] = new ImageSourceStream(width, height, frameRate);
    	}

    	public void setLocator(MediaLocator source) {
    	}

    	public MediaLocator getLocator() {
    		return null;
    	}

    	public String getContentType() {
    		return ContentDescriptor.RAW;
    	}

    	public void connect() {
    	}

    	public void disconnect() {
    	}

    	public void start() {
    	}

    	public void stop() {
    	}

    	public PullBufferStream[] getStreams() {
    		return streams;
    	}

    	public Time getDuration() {
    		return DURATION_UNKNOWN;
    	}

    	public Object[] getControls() {
    		return new Object[0];
    	}

    	public Object getControl(String type) {
    		return null;
    	}
    }

    /**
     * Supplies one JPEG file per read, in numbered order.
     */
    class ImageSourceStream implements PullBufferStream {

        int width;
        int height;
        VideoFormat format;
        boolean ended = false;

        public ImageSourceStream( int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            nextImage = 0;
            // The format is JPEG at the given size, carried in byte arrays at the given frame
            // rate, with no maximum data length set.
            format = new VideoFormat(VideoFormat.JPEG,
                                     new Dimension(width, height),
                                     Format.NOT_SPECIFIED,
                                     Format.byteArray,
                                     frameRate);
        }

        /**
         * We should never need to block assuming data are read from files.
         */
        public boolean willReadBlock() {
            return false;
        }

        /**
         * This is called from the Processor to read a frame worth
         * of video data.
         */
        public void read(Buffer buf) throws IOException {
            // Check if we've finished all the frames.
            if (nextImage >= numImages) {
		// We are done.  Set EndOfMedia.
		if (bDebug)
			System.out.println("Done reading " + nextImage + " images.");
		// With numImages = 3, the first three calls read frames 1 to 3, and the fourth returns an
		// empty end-of-media buffer and sets ended.
		buf.setEOM(true);
                buf.setOffset(0);
                buf.setLength(0);
                ended = true;
                return;
            }
            // read the image
            nextImage++;
            // The counter is incremented first, so numImages = 2 reads frames 0001 and 0002.
            String imageFile = getImagePath(nextImage);
            
            // If a frame cannot be resolved, the user sees a dialog and the whole JVM exits.
            String newFilePath = FileUtil.readFilePath(imageFile);
            if (newFilePath == null)
            {
                JOptionPane.showMessageDialog(null, "Could not open file: " + "\n " + imageFile, "Movie maker error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }

            RandomAccessFile raFile;
            raFile = new RandomAccessFile(newFilePath, "r");

            try {
                byte data[] = null;

                // Check the input buffer type & size.
                if (buf.getData() instanceof byte[])
                	data = (byte[])buf.getData();

                // Check to see the given buffer is big enough for the frame.
                if (data == null || data.length < raFile.length()) {
                    // The buffer's existing array is reused when it can hold the whole file;
                    // otherwise a new array of the file's length replaces it.
                    data = new byte[(int)raFile.length()];
                    buf.setData(data);
                }

               // Read the entire JPEG image from the file.
                raFile.readFully(data, 0, (int)raFile.length());

                buf.setOffset(0);
                buf.setLength((int)raFile.length());
                buf.setFormat(format);
                // Each JPEG frame decodes on its own, so every frame is marked as a key frame.
                buf.setFlags(buf.getFlags() | buf.FLAG_KEY_FRAME);
            } finally {
                // Close the random access file.
                raFile.close();
            }
        }

        /**
         * Return the format of each video frame.  That will be JPEG.
         */
        public Format getFormat() {
            return format;
        }

        public ContentDescriptor getContentDescriptor() {
            return new ContentDescriptor(ContentDescriptor.RAW);
        }

        public long getContentLength() {
            return 0;
        }

        public boolean endOfStream() {
            return ended;
        }

        public Object [] getControls() {
            return new Object[0];
        }

        public Object getControl(String type) {
            return null;
        }
    }
}
