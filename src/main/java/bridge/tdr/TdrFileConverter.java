/*
 * Converts between a binary trace file and the application's trace data and settings panel. The
 * file is a map header followed by blocks in a fixed order: GenParams, SupParams, FxdParams, an
 * optional KeyEvents, DataPts and Cksum, with a two-byte checksum in its last two bytes. Reading
 * runs convertToData, then parseFile, then loadFile: the whole file is read into fileBytes,
 * checked, and decoded field by field into model, and convertToData then copies model into data
 * and mainView. Writing runs saveFile, then fillModel, then buildFile: mainView's settings and
 * samples fill model, buildFile writes the blocks, puts the header in front and patches the
 * checksum, and saveFile writes fileBytes out. Both paths share fileBytes, fileLength and model,
 * and buildFile reads the hasKeyEvents flag that parseFile sets.
 */
package bridge.tdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

import bridge.view.MainView;

/**
 * Extends TraceData, but the trace it fills and returns is the separate instance in the data
 * field.
 */
public class TdrFileConverter  extends TraceData {
	
	/**
	 * Read for settings, markers and samples when writing, and given the file's settings when
	 * reading.
	 */
	private MainView mainView;
	/**
	 * Speed of light in metres per second, used in the range-time, spacing and scale formulas.
	 */
	final double SPEED_OF_LIGHT = 2.99792458e8;
	final int MAX_UNSIGNED_16 = 65535;
	/**
	 * Every error code is negative, so convertToData can tell them apart from parseFile's positive
	 * result, which is a byte position.
	 */
	final int ERR_TOO_SHORT    = -1;
	final int ERR_RESERVED     = -2;
	final int ERR_NO_GEN_PARAMS= -3 ;
	final int ERR_NO_SUP_PARAMS= -4 ;
	final int ERR_NO_FXD_PARAMS= -5 ;
	final int ERR_NO_DATA_PTS  = -6 ;
	final int ERR_NO_CKSUM     = -7 ;
	final int ERR_BAD_MAGIC    = -8 ;
	
	/**
	 * Count of valid bytes in fileBytes. It is zero after a failed load, so parseFile rejects that
	 * file as too short.
	 */
	private int fileLength;
	/**
	 * Holds the last loaded file, or after buildFile the complete file that saveFile writes.
	 */
	private byte fileBytes[];
	/**
	 * Made fresh for each parse over fileBytes. fitsInFile uses its position to measure the bytes
	 * left.
	 */
	private BinaryReader reader;
	/**
	 * Reused across builds. buildFile resets it and replaces its buffer between writing the blocks
	 * and writing the header.
	 */
	private ByteWriter writer;
	/**
	 * In-memory image of every block, filled either by parseFile or by fillModel, and read by
	 * convertToData and buildFile.
	 */
	private TdrFile model;
	
	/**
	 * The trace that convertToData fills in place and getData returns.
	 */
	public TraceData data;
	private int counter;
	
	/**
	 * Record which block names the map of the last parsed file listed. parseFile resets them
	 * before each map. hasKeyEvents also decides whether buildFile writes a KeyEvents block.
	 */
	private boolean hasGenParams;
	private boolean hasSupParams;
	private boolean hasFxdParams;
	private boolean hasDataPts;
	private boolean hasCksum;
	private boolean hasKeyEvents;
	
	/**
	 * Only keeps the view and sets up empty state; no file is read until loadFile.
	 */
	public TdrFileConverter(MainView main){
		mainView = main;

		fileBytes = null;
		fileLength = 0;
		
		writer = new ByteWriter();
		model = new TdrFile();
		data = new TraceData();
		counter = 0;
	
		hasGenParams = false;
		hasSupParams = false;
		hasFxdParams = false;
		hasDataPts   = false;
	    hasCksum     = false;
	    hasKeyEvents = false;
	}
	
	/**
	 * Reads the whole file into fileBytes and returns its length. It returns 0 on any failure,
	 * including a missing file, an empty file or a read error.
	 */
	public int loadFile(String filePath) {
        File file;
		
        fileLength  = 0;
		try{
			file =  new File(filePath);
			// File.length gives 0 for a file that does not exist, so a missing file also takes the
			// zero-length path.
			fileLength = (int) file.length();
			
			if (0 == fileLength) {
				System.out.println("Zero length file");
				throw new IOException("File length is zero: " + filePath);
			}
			FileInputStream in = new FileInputStream(file);
			@SuppressWarnings("resource")
			DataInputStream dataIn = new DataInputStream(in);		
						
			if(null != fileBytes){
				fileBytes = null;
			}
			// Sized to the file exactly, so the last two elements are the stored checksum that
			// parseFile reads.
			fileBytes = new byte[fileLength];
			dataIn.readFully(fileBytes);
			dataIn.close();
		} catch(Exception e){
			// A file that can't be read whole counts as empty.
			fileLength = 0;
			System.out.println("Error:" + e.getMessage());
		} finally{

		}
		
		return fileLength;
	}
	/**
	 * Decodes fileBytes strictly in sequence. The map's names are only checked for presence, and
	 * their sizes give no offsets, so every field must come in the order buildFile writes it. The
	 * method returns the reader position after the Cksum block, or an ERR_ code.
	 */
	private int parseFile(String filePath){

		int retVal = 0;
		int fileChecksum = 0;
		int fileChecksum1 = 0;
		// The returned length is not used here; fileLength carries it, and it is 0 after a failed
		// load.
		loadFile(filePath);
		
		// Anything under 16 bytes is rejected before any indexing, and that includes a failed
		// load.
		if (16 > fileLength){
			return ERR_TOO_SHORT;
		}
			
		// The last two bytes hold the checksum of all before them, low byte first.
		fileChecksum = ((0xff & fileBytes[fileLength-1])<<8)| (0xff & fileBytes[fileLength-2]) ;
		// Computed over every byte except the last two, seeded with 0xffff, and compared with the
		// stored value.
		fileChecksum1 = model.calcCrc(fileBytes, fileLength - 2, 0xffff);
		// A mismatch returns the same code as a missing Cksum block, so a caller cannot tell the
		// two cases apart.
		if (fileChecksum != fileChecksum1){
			return ERR_NO_CKSUM;
		}

		reader = new BinaryReader(fileBytes);
		model.header.magic   = reader.readString();
		// Uppercased before the compare, so the mixed-case magic that buildFile writes passes.
		model.header.magic = model.header.magic.toUpperCase();
		
		if(!"MTDRMAP".equals(model.header.magic)){
			return ERR_BAD_MAGIC;
		}
		
		// Header layout: version as a word, size as a dword, count as a word, matching what
		// buildFile writes.
		model.header.version = reader.readUnsignedShort();
		model.header.size    = reader.readInt();
		model.header.count   = reader.readShort();
		// count includes the header itself, as in buildFile, so count - 1 entries follow. Each
		// needs at least 6 bytes for revision and size, on top of its name. For example, count 6
		// needs at least 30 bytes left. A negative count is rejected.
		if (model.header.count < 0 || (model.header.count > 1 && !fitsInFile(model.header.count - 1, 6))){
			return ERR_TOO_SHORT;
		}
		model.header.allocate(model.header.count);
		
	    // Reset for each parse so that names from an earlier file do not count.
	    hasGenParams = false;
		hasSupParams = false;
		hasFxdParams = false;
		hasDataPts   = false;
		hasCksum     = false;
	    hasKeyEvents = false;
	    
	    	
		// With count 0 or 1 no entries are read, and the GenParams check below then fails.
		for (int i = 0; i < model.header.count - 1 && model.header.count > 1; i++){

			model.header.entries[i].name        = reader.readString();
			
			// Names are matched exactly and with case. Any other name is read and otherwise
			// ignored.
			if (model.header.entries[i].name.equals("GenParams")) hasGenParams = true;
		    if (model.header.entries[i].name.equals("SupParams")) hasSupParams = true;
		    if (model.header.entries[i].name.equals("FxdParams")) hasFxdParams = true;
		    if (model.header.entries[i].name.equals("DataPts"  )) hasDataPts   = true;
		    if (model.header.entries[i].name.equals("Cksum"    )) hasCksum     = true;
		    if (model.header.entries[i].name.equals("KeyEvents")) hasKeyEvents = true;
		    
			// Revision and size are stored but take no part in the decoding.
			model.header.entries[i].revisionNo  = reader.readUnsignedShort();
			model.header.entries[i].size        = reader.readInt();
		}
		
		   
		// The order of these checks decides which code comes back when several blocks are missing,
		// GenParams first.
		if (!hasGenParams) return ERR_NO_GEN_PARAMS;
		if (!hasSupParams) return ERR_NO_SUP_PARAMS;
		if (!hasFxdParams) return ERR_NO_FXD_PARAMS;
		if (!hasDataPts  ) return ERR_NO_DATA_PTS  ;
		if (!hasCksum    ) return ERR_NO_CKSUM     ;
		
		// The GenParams tag lands in generalParams.name, the same field buildFile writes as the
		// tag.
		model.generalParams.name            = reader.readString();
		model.generalParams.languageCode    = reader.readChars(2);
		model.generalParams.codePage        = reader.readString();
		model.generalParams.operatorCode    = reader.readString();
		model.generalParams.comment         = reader.readString();
	
		model.supplierParams.tag                   = reader.readString();
		model.supplierParams.supplierName          = reader.readString();
		model.supplierParams.tdrMainFrameId        = reader.readString();
		model.supplierParams.tdrMainFrameSerial    = reader.readString();
		model.supplierParams.measuringModuleId     = reader.readString();
		model.supplierParams.measuringModuleSerial = reader.readString();
		model.supplierParams.softwareRevision      = reader.readString();
		model.supplierParams.overText              = reader.readString();
	     
	   
		// This field order and these widths must match the FxdParams writes in buildFile one for
		// one, since nothing marks where a field starts.
		model.fixedParams.tag                 = reader.readString();
		model.fixedParams.rfgName             = reader.readString();
		model.fixedParams.dataTimeStamp       = reader.readUnsignedInt();
		model.fixedParams.unitsOfDistance     = reader.readChars(2);
		model.fixedParams.inputs        		     = reader.readShort();
		model.fixedParams.rangeTime           = reader.readInt();
		model.fixedParams.rangeDistance       = reader.readInt();
		model.fixedParams.pulseWidth          = reader.readUnsignedInt();
		model.fixedParams.pulseAmplitude      = reader.readShort();
		model.fixedParams.antiNoise    	   = reader.readUnsignedShort();
		model.fixedParams.antiExp    	  	   = reader.readUnsignedShort();
		model.fixedParams.verticalOffset      = reader.readInt();
		model.fixedParams.coordination        = reader.readUnsignedShort();
		model.fixedParams.numberOfAverages    = reader.readInt();
		model.fixedParams.averagingTime       = reader.readUnsignedShort();
		model.fixedParams.firstPointTime      = reader.readInt();
		model.fixedParams.firstPointDistance  = reader.readInt();
		model.fixedParams.dBAmplification     = reader.readShort();
		model.fixedParams.timeDomainGain      = reader.readUnsignedShort();
		model.fixedParams.softAccumulation    = reader.readInt();
		model.fixedParams.stretching    	   = reader.readShort();
		model.fixedParams.cableName           = reader.readString();
		model.fixedParams.numberOfFrames      = reader.readShort();
		// Each frame has 22 bytes of fixed fields (4+2+4+4+4+4) besides its cable-type string. The
		// check bounds the frame array by the bytes left.
		if (!fitsInFile(model.fixedParams.numberOfFrames, 22)){
			return ERR_TOO_SHORT;
		}
		model.fixedParams.allocateFrames(model.fixedParams.numberOfFrames);
		
		for (int i = 0; i < model.fixedParams.numberOfFrames; i++){
			model.fixedParams.frames[i].cableType    = reader.readString();
			model.fixedParams.frames[i].contractionFactor   = reader.readInt();
			model.fixedParams.frames[i].temperature    = reader.readShort();
			model.fixedParams.frames[i].specificCapacity   = reader.readInt();
			model.fixedParams.frames[i].specificRLoop  = reader.readInt();
			model.fixedParams.frames[i].numberOfDataPoints     = reader.readInt();
			model.fixedParams.frames[i].dataSpacing    = reader.readInt();
		}
		
		// These fixed fields follow the frame list, so they are read only after all frames.
		model.fixedParams.traceType         = reader.readChars(2);
		model.fixedParams.absoluteMin       = reader.readInt();
		model.fixedParams.absoluteMax       = reader.readInt();
		model.fixedParams.deviceContraction = reader.readInt();
	      
		// Read only when the map listed KeyEvents, and always between FxdParams and DataPts.
		if (hasKeyEvents){
			model.keyEvents.tag = reader.readString();
			model.keyEvents.numberOfEvents = reader.readShort();
			// Each event has 14 bytes of fixed fields (4+2+4+4) besides its comment string.
			if (!fitsInFile(model.keyEvents.numberOfEvents, 14)){
				return ERR_TOO_SHORT;
			}
			model.keyEvents.allocate(model.keyEvents.numberOfEvents);

			for (int i = 0; i < model.keyEvents.numberOfEvents; i++){
				model.keyEvents.events[i].eventPropagationTime    = reader.readInt();
				model.keyEvents.events[i].eventType    = reader.readShort();
				model.keyEvents.events[i].comment    = reader.readString();
				model.keyEvents.events[i].longitude   = reader.readInt();
				model.keyEvents.events[i].latitude   = reader.readInt();
			}
			
		}
	    
		model.dataPoints.tag                    = reader.readString();
		model.dataPoints.numberOfDataPoints     = reader.readInt();
	    model.dataPoints.totalScaleFactorsUsed  = reader.readShort();
	    // A point takes 4 bytes and a scale-factor run header at least 6, so both counts are
	    // limited by the file size before any arrays are allocated.
	    if (!fitsInFile(model.dataPoints.numberOfDataPoints, 4)
	    		|| !fitsInFile(model.dataPoints.totalScaleFactorsUsed, 6)){
	    	return ERR_TOO_SHORT;
	    }
	    model.dataPoints.allocate(model.dataPoints.numberOfDataPoints, model.dataPoints.totalScaleFactorsUsed);
	    
	    // Running write index into data across all runs.
	    int  dataPtIndex = 0;
	    
	 
	 
	    for (int i = 0; i < model.dataPoints.totalScaleFactorsUsed; i++){
	    	model.dataPoints.dataPointsUsingScaleFactor[i]  = reader.readInt();
	    	model.dataPoints.scaleFactors[i] = reader.readShort();
	    	
	    	// Each run must be non-negative and fit the slots still free. For example, with 1000
	    	// points and a first run of 600, a second run may hold at most 400. Runs that total
	    	// less leave the tail of data as allocated.
	    	if (model.dataPoints.dataPointsUsingScaleFactor[i] < 0
	    			|| model.dataPoints.dataPointsUsingScaleFactor[i] > model.dataPoints.numberOfDataPoints - dataPtIndex){
	    		return ERR_NO_DATA_PTS;
	    	}
	    	
	        for (int j = 0; j < model.dataPoints.dataPointsUsingScaleFactor[i]; j++){
	        	model.dataPoints.data[dataPtIndex] = reader.readInt();
	        	dataPtIndex++;
	        }
	    }
	    
	    // The cursor count and active cursor are words here, as buildFile writes them with
	    // writeWord.
	    model.dataPoints.numberOfCursors = reader.readUnsignedShort();
	    model.dataPoints.activeCursor = reader.readUnsignedShort();
	    // 4 bytes per cursor.
	    if (!fitsInFile(model.dataPoints.numberOfCursors, 4)){
	    	return ERR_TOO_SHORT;
	    }
		model.dataPoints.allocateCursors(model.dataPoints.numberOfCursors);
	   
	    for (int i = 0; i < model.dataPoints.numberOfCursors; i++){
	    	model.dataPoints.cursors[i] = reader.readInt();

	    }
	    
		model.checksum.tag            = reader.readString();
		// In a file that buildFile writes, this word is the file's last two bytes, the checksum
		// already checked above.
		model.checksum.checksum         = reader.readUnsignedShort();
	    
		// Number of bytes consumed, which is positive on success.
		retVal = reader.position;

		return(retVal);
	}
	
	/**
	 * Uses long arithmetic so that count × bytesEach cannot overflow, and fails on a negative
	 * count. Example: 3000 frames × 22 bytes = 66000 must not exceed fileLength minus the reader
	 * position.
	 */
	private boolean fitsInFile(long count, int bytesEach){
		return count >= 0 && count * bytesEach <= (long)fileLength - reader.position;
	}
	
	
	/**
	 * Returns true once data and the settings panel hold the parsed file. Values are converted to
	 * metres, samples are rescaled and clamped, and a weight is derived for each frame.
	 */
	public boolean convertToData(String filePath){
			
			// A file that parseFile refuses leaves the data as it was.
			if (0 > parseFile(filePath)){
				return false;
			}
			
			// Frame count, cast to a byte. It is the loop bound for the frame-based sums below.
			data.flag = (byte)model.fixedParams.numberOfFrames;
			
			data.endTime = model.dataPoints.numberOfDataPoints;
			for (int index = 0; index < model.fixedParams.numberOfFrames; index++ ){
				// contractionFactor holds the velocity factor times 100000, and this is integer
				// division. 150000 gives 1 here, while setContraction below divides as a double and
				// shows 1.5.
				data.points[index].value = model.fixedParams.frames[index].contractionFactor / 100000;
				// Integer division: the 49500 that fillModel writes gives 49.
				data.points[index].minValue = model.fixedParams.frames[index].specificCapacity/1000;
                data.points[index].maxValue = model.fixedParams.frames[index].specificRLoop/1000;
				// meanValue holds the frame's point count and deviation its dataSpacing. The range
				// sum below reads them back under these names.
				data.points[index].meanValue = model.fixedParams.frames[index].numberOfDataPoints;
				data.points[index].deviation  = model.fixedParams.frames[index].dataSpacing;
			}
		    
			data.label = model.fixedParams.rfgName;
			// The time stamp is seconds since the epoch, as fillModel stores it. It is formatted in
			// the default time zone and split into day, month and year.
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			// The stored seconds are turned into milliseconds. The split gives day, month and year
			// text, and parseInt drops leading zeros, so "07" gives 7.
			String sd = sf.format(new Date(model.fixedParams.dataTimeStamp * 1000));
			String[] arr = sd.split("/", 3);
			data.day = Integer.parseInt(arr[0]);
			data.month = Integer.parseInt(arr[1]);
			data.year = Integer.parseInt(arr[2]); 
			// Narrowed to int.
			data.pulseWidth = (int)model.fixedParams.pulseWidth;
			
			
			// Copies the first two unit characters, which both conversion chains below compare.
			data.scratchBytes[0] = (byte)model.fixedParams.unitsOfDistance[0];
			data.scratchBytes[1] = (byte)model.fixedParams.unitsOfDistance[1];
			
			// Converts the range to metres: km × 1000, mt as is, ft × 0.3048, kf × 304.8, mi ×
			// 1609.344, truncated. For example, 2 in kf gives (int)609.6 = 609. Any other unit
			// leaves lengthA unchanged.
			if(data.scratchBytes[0] == 'k' && data.scratchBytes[1] == 'm'){
				data.lengthA = model.fixedParams.rangeDistance*1000;
			} else if(data.scratchBytes[0] == 'm' && data.scratchBytes[1] == 't'){
				data.lengthA = model.fixedParams.rangeDistance;
			} else if(data.scratchBytes[0] == 'f' && data.scratchBytes[1] == 't'){
				data.lengthA = (int)(model.fixedParams.rangeDistance*0.3048);
			} else if(data.scratchBytes[0] == 'k' && data.scratchBytes[1] == 'f'){
				data.lengthA = (int)(model.fixedParams.rangeDistance*304.8);
			} else if(data.scratchBytes[0] == 'm' && data.scratchBytes[1] == 'i'){
				data.lengthA = (int)(model.fixedParams.rangeDistance*1609.344);
			}
			data.lengthB = model.fixedParams.rangeTime;
			// Stretching becomes mode, a divisor in the weight formula below.
			data.mode = model.fixedParams.stretching;
			data.countA = model.fixedParams.dBAmplification;
			// Needs at least two cursors, as fillModel always writes.
			data.firstCursor = model.dataPoints.cursors[0];
			data.secondCursor = model.dataPoints.cursors[1];
			data.activeCursor = (byte)model.dataPoints.activeCursor;
			
			// Same unit conversion as for the range, applied to the first point's distance.
			if(data.scratchBytes[0] == 'k' && data.scratchBytes[1] == 'm'){
				data.firstPointDistance = model.fixedParams.firstPointDistance*1000;
			} else if(data.scratchBytes[0] == 'm' && data.scratchBytes[1] == 't'){
				data.firstPointDistance = model.fixedParams.firstPointDistance;
			} else if(data.scratchBytes[0] == 'f' && data.scratchBytes[1] == 't'){
				data.firstPointDistance = (int)(model.fixedParams.firstPointDistance*0.3048);
			} else if(data.scratchBytes[0] == 'k' && data.scratchBytes[1] == 'f'){
				data.firstPointDistance = (int)(model.fixedParams.firstPointDistance*304.8);
			} else if(data.scratchBytes[0] == 'm' && data.scratchBytes[1] == 'i'){
				data.firstPointDistance = (int)(model.fixedParams.firstPointDistance*1609.344);
			}	
		
			// Clamp limits for the samples below.
			data.absoluteMax = model.fixedParams.absoluteMax;
			data.absoluteMin = model.fixedParams.absoluteMin;		
			
			 data.bufferLength  = model.dataPoints.numberOfDataPoints;   
			 
			  int[] buffer = new int[data.bufferLength];
			   data.samples = new int[data.bufferLength];

			    
			    int currentBufferIndex = 0;
			    
			    // Each run holds the number of points stored in dataPointsUsingScaleFactor[i] and
			    // starts where the previous run ended. fillModel writes a single run of all points,
			    // scaled by 1000 with factor 1000, so this division gives back the original
			    // samples.
			    for (int i = 0; i < model.dataPoints.totalScaleFactorsUsed; i++){

			        for (int j = currentBufferIndex;
			             j < currentBufferIndex + model.dataPoints.dataPointsUsingScaleFactor[i]; j++){
			            // Integer division truncates toward zero: 2999 with factor 1000 gives 2,
			            // and -2999 gives -2.
			            buffer[j] = model.dataPoints.data[j]/model.dataPoints.scaleFactors[i];
			        }

			        currentBufferIndex += model.dataPoints.dataPointsUsingScaleFactor[i];
			    }
			    
			    int bf=0;
			    // Fills samples in reverse order, so the file's last point becomes samples[0].
			    // Values are clamped to [absoluteMin, absoluteMax]; with -512 and 511, a 600
			    // becomes 511.
			    for (int i = data.bufferLength - 1; 0 <= i; i--, bf++){
			    
			    	if(buffer[i]>data.absoluteMax){
			    		data.samples[bf]  = data.absoluteMax;
			    	} else if(buffer[i]<data.absoluteMin){
			    		data.samples[bf] = data.absoluteMin;
			    	} else {
			    		data.samples[bf] = buffer[i];
			    	}
			    }
			
			    data.scaleFactor = model.fixedParams.coordination;
			    // Float division: the 150000 that fillModel writes gives 1.5.
			    data.gainFactor = (float)model.fixedParams.deviceContraction/100000;
			  
			  double test = 0;
			  
			  // Sums c * numberOfDataPoints * dataSpacing / 10000 * 1e-12 * 100 over all frames. The
			  // block below adds the part of the trace past the last frame's points, using that
			  // frame's dataSpacing.
			  for(int i = 0;i < data.flag;i++){
			  		test +=(SPEED_OF_LIGHT *data.points[i].meanValue*data.points[i].deviation/10000*1e-12*100);
			  	}
			  	
			  	// The extra length is added only when the last frame has fewer points than the
			  	// buffer, and counts the points beyond it.
			  	if (data.points[data.flag - 1].meanValue < data.bufferLength)
				{
					test += ((double)((data.bufferLength - data.points[data.flag - 1].meanValue)*(float)SPEED_OF_LIGHT)
							* data.points[data.flag - 1].deviation / 10000 * 1e-12 * 100);

				}
				
				for(int i = 0;i < data.flag;i++){
					// Worked case: one frame, 1000 points, dataSpacing 50, mode 1, value 1. Then
					// test = c × 1000 × 50 / 10000 × 1e-12 × 100 ≈ 0.1499, nothing is added, and
					// weight ≈ 0.1499 / 1000 ≈ 1.5e-4.
					data.points[i].weight = (float)test/(data.mode * data.bufferLength)/data.points[i].value;
				}
				
				// Pushes the file's settings to the panel. Amplification is divided by 3 and pulse
				// amplitude by 10, undoing fillModel's scaling, so a stored 12 shows "4.0".
				mainView.settingsPanel.setRange(String.valueOf(model.fixedParams.rangeDistance));
				mainView.settingsPanel.setPulse(String.valueOf(model.fixedParams.pulseWidth));
				mainView.settingsPanel.setStretching(String.valueOf(model.fixedParams.stretching));
				mainView.settingsPanel.setAmplification(String.valueOf((double)model.fixedParams.dBAmplification/3));
				// Inputs, denoise and anti-exp are stored as combo-box indexes by fillModel and
				// restored as indexes.
				mainView.settingsPanel.selectInputIndex(model.fixedParams.inputs);
				mainView.settingsPanel.setPulseAmplitude(String.valueOf((double)model.fixedParams.pulseAmplitude/10));
				mainView.settingsPanel.setAveraging(String.valueOf(model.fixedParams.numberOfAverages));
				mainView.settingsPanel.selectDenoiseIndex(model.fixedParams.antiNoise);
				mainView.settingsPanel.selectAntiexpIndex(model.fixedParams.antiExp);
				mainView.settingsPanel.setTdg(String.valueOf(model.fixedParams.timeDomainGain));
				// Frame 0 only, as a double, so 150000 shows "1.5".
				mainView.settingsPanel.setContraction(String.valueOf((double)model.fixedParams.frames[0].contractionFactor/100000));
				// Inverse of the dataSpacing formula in fillModel. There, dataSpacing = round(10000 *
				// scale / c * f / 1e-12 / 100), so here scale = dataSpacing * 100 * 1e-12 / f * c /
				// 10000, with f = contractionFactor / 100000.
				mainView.scale = (float)(model.fixedParams.frames[0].dataSpacing*100.0*1e-12 /
						((double)model.fixedParams.frames[0].contractionFactor/100000)*SPEED_OF_LIGHT/10000);
				return true;
	}
	
	/**
	 * Returns the field itself, which the next convertToData overwrites in place.
	 */
	public TraceData getData(){
		return data;
	}
	
	// Construction
	public void buildFile(){	
		
	    // Name and size of each block in write order, at index count - 2, waiting for the header
	    // written after the blocks.
	    MapItem[] mapItems = new MapItem[255];

	    
	    // The blocks are written first, from position 0. The header's size depends on them, so it
	    // is written afterwards and placed in front.
	    writer.reset();
	    model.header.magic = "MTDRMap";
	    // Starts at 1 for the header itself and goes up before each block. After GenParams it is
	    // 2, so that block's entry goes in slot 0.
	    model.header.count = 1;
	    
	    int itemStart;
	    int itemSize;
	    
		// Start of the current block. itemSize is the bytes written since, tag included.
		itemStart = writer.position;
		model.header.count++;

		/// <!summary>  "GenParams", required</!summary>

		model.generalParams.name = "GenParams";
		
		writer.write(model.generalParams.name);

		// GenParams fields are not set by fillModel, so they keep whatever model held, from a
		// previous parse or the model's own values.
		writer.write(model.generalParams.languageCode);

        writer.write(model.generalParams.codePage);
		writer.write(model.generalParams.operatorCode);
		writer.write(model.generalParams.comment);

        itemSize = writer.position - itemStart;

        model.generalParams.size = itemSize;

        // A MapItem is made from model and then given this block's name and size.
        mapItems[model.header.count - 2] = new MapItem(model);
        mapItems[model.header.count - 2].name = model.generalParams.name;
        mapItems[model.header.count - 2].size = model.generalParams.size;
        itemStart = writer.position;
		model.header.count++;

		/// <!summary>  "SupParams", required</!summary>

		model.supplierParams.tag        = "SupParams";
                
       
        writer.write(model.supplierParams.tag);
		writer.write(model.supplierParams.supplierName);
		writer.write(model.supplierParams.tdrMainFrameId);
		writer.write(model.supplierParams.tdrMainFrameSerial);
		writer.write(model.supplierParams.measuringModuleId);   
		writer.write(model.supplierParams.measuringModuleSerial);
		writer.write(model.supplierParams.softwareRevision);
		writer.write(model.supplierParams.overText);
		       
        itemSize = writer.position - itemStart;
        model.supplierParams.size = itemSize;
        mapItems[model.header.count - 2] = new MapItem(model);
        mapItems[model.header.count - 2].name = model.supplierParams.tag;
        mapItems[model.header.count - 2].size = model.supplierParams.size;

        itemStart = writer.position;
		model.header.count++;

		
		/// <!summary>  "FxdParams", required</!summary>


		model.fixedParams.tag    = "FxdParams";
		// Mirrors the FxdParams reads in parseFile field by field. The values written with
		// writeWord are the ones parseFile reads with readUnsignedShort.
		writer.write(model.fixedParams.tag);
		writer.write(model.fixedParams.rfgName);
		writer.write(model.fixedParams.dataTimeStamp);
		
		writer.write(model.fixedParams.unitsOfDistance);
		writer.write(model.fixedParams.inputs);
		writer.write(model.fixedParams.rangeTime);
		writer.write(model.fixedParams.rangeDistance);
		writer.write(model.fixedParams.pulseWidth);
		writer.write(model.fixedParams.pulseAmplitude);
		writer.writeWord(model.fixedParams.antiNoise);
		writer.writeWord(model.fixedParams.antiExp);
		writer.write(model.fixedParams.verticalOffset);
		writer.writeWord(model.fixedParams.coordination);
		writer.write(model.fixedParams.numberOfAverages);
		writer.writeWord(model.fixedParams.averagingTime);
		writer.write(model.fixedParams.firstPointTime);
		writer.write(model.fixedParams.firstPointDistance);
		writer.write(model.fixedParams.dBAmplification);
		writer.writeWord(model.fixedParams.timeDomainGain);
		writer.write(model.fixedParams.softAccumulation);
		writer.write(model.fixedParams.stretching);
		writer.write(model.fixedParams.cableName);
		writer.write(model.fixedParams.numberOfFrames);
		
		for (int i = 0; i < model.fixedParams.numberOfFrames; i++){
			writer.write(model.fixedParams.frames[i].cableType);
			writer.write(model.fixedParams.frames[i].contractionFactor);
			writer.write(model.fixedParams.frames[i].temperature);
			writer.write(model.fixedParams.frames[i].specificCapacity);
			writer.write(model.fixedParams.frames[i].specificRLoop);
			writer.write(model.fixedParams.frames[i].numberOfDataPoints);
			writer.write(model.fixedParams.frames[i].dataSpacing);
		}
		
		writer.write(model.fixedParams.traceType);
		writer.write(model.fixedParams.absoluteMin);
		writer.write(model.fixedParams.absoluteMax);
		writer.write(model.fixedParams.deviceContraction);
		

		
		itemSize = writer.position - itemStart;
		model.fixedParams.size = itemSize;
		mapItems[model.header.count - 2] = new MapItem(model);
	    mapItems[model.header.count - 2].name = model.fixedParams.tag;
	    mapItems[model.header.count - 2].size = model.fixedParams.size;
		 
	    // hasKeyEvents is set only by parseFile, so this block is written only after a parsed file
	    // listed KeyEvents.
	    if (true == hasKeyEvents){
	    	
			itemStart = writer.position;
			model.header.count++;
			
			//<!summary>  "KeyEvents", optional </!summary>
			model.keyEvents.tag          = "KeyEvents";

			writer.write(model.keyEvents.tag);
			writer.write(model.keyEvents.numberOfEvents);

			for (int i = 0; i < model.keyEvents.numberOfEvents; i++){
				writer.write(model.keyEvents.events[i].eventPropagationTime);
			    writer.write(model.keyEvents.events[i].eventType);
				writer.write(model.keyEvents.events[i].comment);
				writer.write(model.keyEvents.events[i].longitude);
				writer.write(model.keyEvents.events[i].latitude);
			}
			itemSize = writer.position - itemStart;
			model.keyEvents.size = itemSize;

			
			mapItems[model.header.count - 2] = new MapItem(model);
            mapItems[model.header.count - 2].name = model.keyEvents.tag;
            mapItems[model.header.count - 2].size = model.keyEvents.size;
		}
	    
		itemStart = writer.position;
		model.header.count++;


		/// <!summary>  "DataPts", required</!summary>
		
		model.dataPoints.tag = "DataPts";
		writer.write(model.dataPoints.tag);
		writer.write(model.dataPoints.numberOfDataPoints);
		writer.write(model.dataPoints.totalScaleFactorsUsed);
		
		// Running index into data that spans all runs, mirroring dataPtIndex in parseFile.
		int dataPointBufferIndex = 0;
		
		for (int i = 0; i < model.dataPoints.totalScaleFactorsUsed; i++){
			writer.write(model.dataPoints.dataPointsUsingScaleFactor[i]);
			writer.write(model.dataPoints.scaleFactors[i]);


            for  (int j = 0; j < model.dataPoints.dataPointsUsingScaleFactor[i]; j++)
            {
            	writer.write(model.dataPoints.data[dataPointBufferIndex]);
                dataPointBufferIndex++;
            }
        }

		// Written as words, matching the readUnsignedShort reads.
		writer.writeWord(model.dataPoints.numberOfCursors);
		writer.writeWord(model.dataPoints.activeCursor);
		
		
        for  (int i = 0; i < model.dataPoints.numberOfCursors; i++){
        	writer.write(model.dataPoints.cursors[i]);
        }
        
		itemSize = writer.position - itemStart;
		model.dataPoints.size = itemSize;
		mapItems[model.header.count - 2] = new MapItem(model);
	    mapItems[model.header.count - 2].name = model.dataPoints.tag;
	    mapItems[model.header.count - 2].size = model.dataPoints.size;
	
	    itemStart = writer.position;
		model.header.count++;

		/// <!summary>  "Cksum", written last</!summary>
	
		
        model.checksum.tag = "Cksum";
		writer.write(model.checksum.tag);
		// A placeholder 0. As the last block, its two bytes are the file's final two, which are
		// patched with the real checksum once the header is in place.
		model.checksum.checksum = 0;
        writer.writeWord(model.checksum.checksum);


		itemSize = writer.position - itemStart;
		model.checksum.size = itemSize;
		mapItems[model.header.count - 2] = new MapItem(model);
	    mapItems[model.header.count - 2].name = model.checksum.tag;
	    mapItems[model.header.count - 2].size = model.checksum.size;
	      
	    int headerSize;
	    
	    // Sized to count, of which the count - 1 block entries are filled.
	    model.header.allocate(model.header.count);

	    // Every map entry gets this same value as its revision.
	    model.header.version = 200;

	    // header {string, word, dword, word, item... } 

	    headerSize =  model.header.magic.length() + 1;
	    headerSize += 2;
	    headerSize += 4;
	    headerSize += 2;

	    // item {string, word, dword}

	    for (int i = 0; i < model.header.count - 1; i++){
	        model.header.entries[i].name = mapItems[i].name;
	        model.header.entries[i].revisionNo = model.header.version;
	        model.header.entries[i].size = mapItems[i].size;

	       	headerSize += model.header.entries[i].name.length() + 1;
	        headerSize += 2;    // version
	        headerSize += 4;    // size
	        
	    }
	    
	    // Total header bytes, magic included. parseFile reads it but never checks it.
	    model.header.size = headerSize;
	    
	    // The blocks are copied out before the writer's buffer is replaced for the header.
	    fileLength = writer.position;
		fileBytes = null;
		fileBytes = new byte[fileLength];
			
		System.arraycopy(writer.buffer, 0, fileBytes, 0, fileLength);
		writer.buffer = null;
		/*
		 * Далее записываем map
		 * */
	    
	    writer.position = 0;
	    // A new 1 MiB buffer. The header plus all block bytes must fit in it for the copy below.
	    writer.buffer = new byte[1024* 1024]; 
	    
	    // Header layout mirrors the reads in parseFile: magic, version word, size dword, count
	    // word, then name, revision word and size dword per entry.
	    writer.write(model.header.magic);
	    writer.writeWord(model.header.version);
	    writer.write(model.header.size);
	    writer.write(model.header.count);
	    
	    for (int i = 0; i < model.header.count - 1; i++){
	                    	     	

	    	writer.write(model.header.entries[i].name);
	    	writer.writeWord(model.header.entries[i].revisionNo);
	    	writer.write(model.header.entries[i].size);


	    }
	    
        
	    // A mismatch only shows a dialog; the build carries on.
	    if (writer.position != model.header.size){
	        
	    	JOptionPane.showMessageDialog(null, String.format("error rfg file map size = %d, bufferOffset = %d", 
	    			model.header.size, writer.position), 
	    			"Gamma Remote Control",
					JOptionPane.ERROR_MESSAGE );
	    }
	    

		// Places the blocks straight after the header, giving the final file layout.
		System.arraycopy(fileBytes, 0, writer.buffer, writer.position, fileLength);
	
		// Adds the predicted header size. It equals the bytes actually written whenever the check
		// above passed.
		fileLength += model.header.size;
		fileBytes = null;
		fileBytes = new byte[fileLength];
		System.arraycopy(writer.buffer, 0, fileBytes, 0, fileLength);
		writer.buffer = null;
		
		/* Теперь вычислим и запишем контрольную сумму */
		
		 writer.checkCrc(fileBytes, false);
		 // Stored low byte first, then high, matching how parseFile reassembles the checksum from
		 // the last two bytes.
		 model.checksum.checksum = writer.getCrc();
		 fileBytes[fileLength-2] = (byte)(model.checksum.checksum & 0xff);
		 fileBytes[fileLength-1] = (byte)((model.checksum.checksum >> 8) & 0xff);

	            
		 
		 // A final consistency check that, like the one above, only shows a dialog.
		 if (fileLength != fileBytes.length){
			 JOptionPane.showMessageDialog(null, String.format("error tdr file tdrFileBuffer.length = %d, tdrFileBufferSize = %d", 
						fileBytes.length, fileLength), 
						"ORTView",
						JOptionPane.ERROR_MESSAGE );
		 }
	}
		
	/**
	 * Writes the current trace to filePath. The path also becomes the file's rfgName. fillModel
	 * runs before the try, so an exception while reading the panel reaches the caller and nothing
	 * is written. Write errors are only printed.
	 */
	public void saveFile(String filePath){	
		
		fillModel("TestCable", filePath, new Date());
		try{
			File file =  new File(filePath);
		    FileOutputStream out = new FileOutputStream(file);
			DataOutputStream dataOut = new DataOutputStream(out);
			
            dataOut.write(fileBytes,0,fileBytes.length); 
		    dataOut.flush();
		    dataOut.close();
			
		} catch(Exception e){
			System.out.println("Error:" + e.getMessage());
		} finally{

		}
	}
	
		
	/**
	 * Fills model from mainView's settings panel, scroll bar, canvas and markers, with constants
	 * for the remaining fields, then calls buildFile to produce fileBytes.
	 */
	private void fillModel(String cableName, String title, Date date){
		
		int dataSpacing;
		
		String sn = "Gamma Remote Module";
	    String rv = "1.001";
	    String afn = "CRQKO 1.2";
		model.supplierParams.supplierName  = "EXAMPLEMAKER";
		model.supplierParams.tdrMainFrameId = sn;

		String tdrMainSerIal = "000000";

		if (null != tdrMainSerIal)
		{
			model.supplierParams.tdrMainFrameSerial = tdrMainSerIal;
		}

		model.supplierParams.measuringModuleId = sn;

		if (null != tdrMainSerIal)
		{
			model.supplierParams.measuringModuleSerial = tdrMainSerIal;
		}

        model.supplierParams.softwareRevision = rv;
		
		model.fixedParams.rfgName       = title;
		
		// Seconds since the epoch, which fit the four bytes the file gives the time stamp.
		model.fixedParams.dataTimeStamp = date.getTime() / 1000;
		// "mt" makes convertToData take its as-is branch for distances.
		model.fixedParams.unitsOfDistance[0] = 'm';
		model.fixedParams.unitsOfDistance[1] = 't';
		model.fixedParams.inputs = (short)mainView.settingsPanel.comboBoxes[mainView.settingsPanel.INPUTS_INDEX].getSelectedIndex();
	      
		model.fixedParams.rangeDistance = Integer.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.RANGE_INDEX].getSelectedItem().toString());
	    // Truncated 1e10 × distance / c. For example, 1000 gives 1e13 / 2.99792458e8 ≈ 33356.4,
	    // which is stored as 33356.
	    model.fixedParams.rangeTime = (int)(1e10 * model.fixedParams.rangeDistance / SPEED_OF_LIGHT);
	    model.fixedParams.pulseWidth = Long.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.PULSE_INDEX].getSelectedItem().toString());
	    // Multiplied by 10 and rounded, so "2.5" gives 25. convertToData divides by 10 again.
	    model.fixedParams.pulseAmplitude = (short)Math.round(Float.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.PULSE_AMPLITUDE_INDEX].getSelectedItem().toString())*10);
	    model.fixedParams.antiNoise = mainView.settingsPanel.comboBoxes[mainView.settingsPanel.DENOISE_INDEX].getSelectedIndex();
	    model.fixedParams.antiExp = mainView.settingsPanel.comboBoxes[mainView.settingsPanel.ANTIEXP_INDEX].getSelectedIndex();
	 
	    model.fixedParams.verticalOffset = 2048;
	    model.fixedParams.coordination = 0;
	    model.fixedParams.numberOfAverages = Integer.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.AVERAGING_INDEX].getSelectedItem().toString());
	    model.fixedParams.averagingTime = 0;
	    // Both are derived from the scroll bar value. For example, adcResolution 1e8 and value 10
	    // give a time of 1000 and a distance of (int)29.98 = 29.
	    model.fixedParams.firstPointTime = (int)(1e10/mainView.adcResolution * mainView.scrollBar.getValue());  
	    model.fixedParams.firstPointDistance = (int)(SPEED_OF_LIGHT/mainView.adcResolution * mainView.scrollBar.getValue());
	    // Multiplied by 3 and rounded, so "4" gives 12, which convertToData shows as 4.0. "3.5"
	    // rounds 10.5 up to 11, which reads back as 11/3.
	    model.fixedParams.dBAmplification = (short)Math.round(Float.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.AMPLIFICATION_INDEX].getSelectedItem().toString())*3);
	    model.fixedParams.timeDomainGain = Math.round(Float.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.TDG_INDEX].getSelectedItem().toString()));
	    model.fixedParams.softAccumulation = 0;
	    // Rounded to a whole number. It is read back as mode, a divisor in convertToData's weight
	    // formula.
	    model.fixedParams.stretching = (short)Math.round(Float.valueOf(mainView.settingsPanel.comboBoxes[mainView.settingsPanel.STRETCHING_INDEX].getSelectedItem().toString()));
	    model.fixedParams.cableName = cableName;
	    // A single frame. Its fields below are what convertToData reads back from frames[0].
	    model.fixedParams.numberOfFrames = 1;
		model.fixedParams.allocateFrames(model.fixedParams.numberOfFrames);
		
		
        model.fixedParams.frames[0].cableType = afn;
		
		
		// Keeps only the digits before the decimal point of the velocity factor × 100000, written
		// out to one decimal. "1.5" gives "150000", "1.15" gives "115000", and "1.234567" gives
		// "123456".
		String contractionText  = String.format(Locale.ROOT, "%.1f", Double.valueOf(mainView.settingsPanel.getContraction())*100000);
		String contractionDigits  = contractionText.substring(0, contractionText.indexOf("."));
	
		// A non-numeric contraction fails in the parsing above or here with NumberFormatException.
		model.fixedParams.frames[0].contractionFactor = Integer.valueOf(contractionDigits);
		
		
		// Fixed values. convertToData reads specificCapacity back as 49 and specificRLoop as 0.
		model.fixedParams.frames[0].temperature = 2000;
		model.fixedParams.frames[0].specificCapacity = 49500;
		model.fixedParams.frames[0].specificRLoop = 0;
		model.fixedParams.frames[0].numberOfDataPoints = mainView.numberOfSamples;

	    	// Stores the plot scale as an integer in frames[0].dataSpacing. convertToData reverses
	    	// this formula to restore mainView.scale, so the two must change together.
	    	dataSpacing = (int) Math.round((10000.0 * mainView.scale / SPEED_OF_LIGHT*Double.valueOf(mainView.settingsPanel.getContraction())/1e-12/100));
	 
		model.fixedParams.frames[0].dataSpacing = dataSpacing;

		model.fixedParams.traceType[0] = 'S';
		model.fixedParams.traceType[1] = 'T';

		// Written as the clamp limits that convertToData applies to the samples.
		model.fixedParams.absoluteMin = -512;
		model.fixedParams.absoluteMax =  511;
		
		// 150000, which convertToData reads back as gainFactor 1.5.
		model.fixedParams.deviceContraction=(int)(1.5*100000);

		
		model.keyEvents.allocate((short)0);
		
        // A single scale-factor run covering mainView.numberOfSamples points. Samples are
        // multiplied by 1000 and stored with factor 1000, so the division in convertToData
        // restores them.
        model.dataPoints.allocate(mainView.numberOfSamples, (short)1);
       
        int pointBufferIndex = 0;
        
        // Runs once, since exactly one run was allocated above.
        for (int i = 0; i < model.dataPoints.totalScaleFactorsUsed; i++){
        	model.dataPoints.scaleFactors[i] = 1000;
        	model.dataPoints.dataPointsUsingScaleFactor[i] = mainView.numberOfSamples;

            for (int j = 0; j < model.dataPoints.dataPointsUsingScaleFactor[i]; j++){
                // Each sample is scaled by 1000 to match the run's factor of 1000.
                model.dataPoints.data[pointBufferIndex] = mainView.canvas.getSamples()[pointBufferIndex]*1000;
                pointBufferIndex++;
                
            }
        }
       


        // Two cursors, matching convertToData's reads of cursors[0] and cursors[1].
        // mainView.markers must hold at least numberOfCursors entries for the copy below.
        model.dataPoints.allocateCursors(2);
    	model.dataPoints.activeCursor = mainView.canvas.getSelectedMarker();
		System.arraycopy(mainView.markers, 0, model.dataPoints.cursors, 0, model.dataPoints.numberOfCursors);

		// Builds fileBytes from the model just filled, ready for saveFile to write.
		buildFile();
		
	}
	
}
