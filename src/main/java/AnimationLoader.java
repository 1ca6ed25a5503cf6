import java.io.DataInputStream;

/**
 * FILE FORMAT: A SHORT SET COUNT, THEN FOR EACH SET A UTF NAME, A SHORT FRAME COUNT AND NINE
 * SHORTS PER FRAME.
 */
public final class AnimationLoader
{

	public String resourcePath;
	public int animations[][][];
	public int animationCount;

	public AnimationLoader(String filename)
	{
		resourcePath = filename;
	}

	// RETURNS NULL WHEN THE INDEX IS PAST THE LAST ANIMATION
	public final int[][] getAnimation(int index)
	{
		// ONLY THE UPPER BOUND IS CHECKED, SO A NEGATIVE INDEX THROWS. ANIMATIONS IS NULL UNTIL
		// LOAD() HAS ALLOCATED IT.
		if(index >= animations.length)
			return null;
		else
			return animations[index];
	}

	// LOAD THE ANIMATIONS FROM RESOURCEPATH
	public final void load() 
	{
		// GETRESOURCEASSTREAM GIVES NULL FOR A MISSING FILE, SO THE FIRST READ THROWS AND LANDS IN
		// THE CATCH BELOW.
		try
		{
			// GET A DATA STREAM FOR THE ANIMATIONS FILE
			DataInputStream ds = new DataInputStream(getClass().getResourceAsStream(resourcePath));
			// READ THE NUMBER OF ANIMATION SETS IN THE FILE
			animationCount = ds.readShort();

			// PRINT TO THE CONSOLE FOR DEBUGGING
			System.out.println((new StringBuffer()).append("LOADING ANIMATIONS FILE: ").append(resourcePath).append(", ANIMATIONS COUNT: ").append(animationCount).toString());

			// CREATE A NEW ARRAY TO STORE THE ANIMATIONS - WE HAVE AN ARRAY OF ARRAYS OF ARRAYS NOW :)
			animations = new int[animationCount][][];

			// READ EACH ANIMATION EXPLAINED IN READFRAMESET METHOD BELOW
			for(int index = 0; index < animationCount; index++)
				animations[index] = readFrameSet(ds);

			ds.close();
			return;
		}
		catch(Exception exception)
		{
			// AFTER A FAILURE ANIMATIONS STAYS NULL OR PARTLY FILLED, SO LOOKUPS CAN RETURN NULL
			// SETS.
			exception.printStackTrace();
		}
		return;
	}

	/**
	 * THE NAME IS SKIPPED. A NEGATIVE FRAME COUNT THROWS AND ABORTS THE WHOLE LOAD.
	 */
	public final int[][] readFrameSet(DataInputStream inputstream) throws Exception
	{
		// READ AND DISCARD A UTF STRING
		inputstream.readUTF();

		// THE NUMBER OF FRAMES
		int count = inputstream.readShort();
		// CREATE A NEW ARRAY OF ARRAYS FOR THE FRAMES!
		int[][] frames = new int[count][];
		// READ THE FRAMES AND WRITE TO THE FRAMES ARRAY!
		for(int index = 0; index < frames.length; index++)
			frames[index] = readFrame(inputstream);
		// RETURN THE FRAMES!
		return frames;
	}

	public final int[] readFrame(DataInputStream dis) throws Exception
	{
		// EACH FRAME IS NINE SHORT VALUES
		int[] frame = new int[9];
		// READSHORT IS SIGNED, SO EACH VALUE RANGES FROM -32768 TO 32767.
		frame[0] = dis.readShort();
		int i1 = 0;
		frame[1] = dis.readShort();
		int j1 = 0;
		frame[2] = dis.readShort();
		int k1 = 0;
		frame[3] = dis.readShort();
		int l1 = 0;
		frame[4] = dis.readShort();
		int i2 = 0;
		frame[5] = dis.readShort();
		int j2 = 0;
		frame[6] = dis.readShort();
		int k2 = 0;
		frame[7] = dis.readShort();
		int l2 = 0;
		frame[8] = dis.readShort();
		int i3 = 0;
		return frame;
	}
}
