/*
 * Holds the game's shared settings and per-level play state: static tables of weapon, enemy, shop
 * and chapter values, a profile persisted as one record in an RMS record store, and the map and
 * player fields a level uses. The constructor calls load, which reads that record if one exists,
 * and save rewrites it by replacing the previous record with a new one. loadMap rebuilds the lane
 * tile lists, towers and segment columns from a map resource. It then resets health, armour, ammo
 * and movement for a fresh level start, and reports progress to the main canvas between its
 * sections.
 */
package temp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.Tower;
import unnamed.MapTile;

public class BosPrefClass {

	/**
	 * Both load and save open this store with create set to true. Records kept under any other
	 * name are not found.
	 */
	private static String recordStoreName = "Master000077";
	private RecordStore recordStore;
	/**
	 * A value of -1 means no record is known yet. load sets it to the first enumerated record, and
	 * save uses it to delete that record before adding the new one.
	 */
	private int recordId = -1;

	/**
	 * Indexed by weapon number from 0 to 4. loadMap fills firstAmmo and secondAmmo from it.
	 */
	public static final int[] maxAmmo = {5, 60, 14, 150, 20};
	public static int[] skyColours = {0x7A9DFF, 0xA8A7A7, 0xBD7326};
	public static String[] backdropImages = {"CLalaska", "CLeuro", "CLcuba"
	};
	public static String[] frontStripImages = {"SLalaska", "SLcuba"
	};
	public static String[] backStripImages = {"FDtranch", "FDalaska", "FDcuba"
	};
	public static String[] bossNames = {"CARLOS FUEGO", "MIKA BORYENKA", "IGOR BORYENKA"
	};
	public static int[] levelsPerChapter = {4, 4, 4
	};
	/**
	 * The twelve rows match the sum of levelsPerChapter (4 + 4 + 4), and each row holds three
	 * indices.
	 */
	public static int[][] levelScenery = {
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1},
		{2, 1, 2}, {2, 1, 2}, {2, 1, 2}, {2, 1, 2}
	};
	/**
	 * Parallel to packSizes by index, so entry 1 pairs a price of 25 with a size of 12.
	 */
	public static final int[] packPrices = {10, 25, 7, 75, 150
	};
	public static final int[] packSizes = {1, 12, 7, 30, 5
	};
	public static final int[] weaponRanges = {0, 6, 4, 6, 4
	};
	public static final int[] enemyRanges = {6, 6, 8
	};
	public static final int[] weaponDamages = {10, 2, 6, 4, 8
	};
	public static final int[] killBonuses = {40, 100, 0
	};

	public int savedChapter = 0;
	public int savedLevel = 1;
	public int currentLevel = 1;
	public int viewX = 0;
	/**
	 * One Vector of MapTile per lane, 0 to 6, chosen by the second field of each tile line in
	 * loadMap. The entries stay null until loadMap runs.
	 */
	public Vector[] tileLists = new Vector[7];
	public Vector mapEnemies = new Vector();
	/**
	 * Filled in pairs with segmentEnds by loadMap, at most 20 of them. Any slot the map does not
	 * fill stays -1.
	 */
	public int[] segmentStarts = new int[20];
	public int[] segmentEnds = new int[20];
	public int leftSegment = 0;
	public int segment = 0;
	public int flagCount;

	/**
	 * Room for at most 9 type-21 tiles. flagActive is 1 for a loaded flag and -1 for a slot that
	 * is not in use.
	 */
	public int[] flagXs = new int[9];
	public int[] flagYs = new int[9];
	public int[] flagActive = new int[9];
	public boolean ambushDone = false;
	public boolean tankFound = false;
	public int tankX = 0;
	public int tankY = 0;
	public int tankWidth = 0;
	public int tankHeight = 0;
	public int tankHits = 0;
	public int armour = 0;
	public int health = 0;

	public int money = 700;
	public int weapon = 1;
	public int lastWeapon = 1;
	public int firstWeapon = 1;
	public int secondWeapon = 2;
	public int firstAmmo = 0;
	public int secondAmmo = 0;
	public int grenades = 5;
	public int playerWorldX = 0;
	public int playerWorldY;
	public int playerX;
	public int playerY;
	public boolean movingRight = false;
	public boolean movingLeft = false;
	public boolean movingUp = false;
	public boolean movingDown = false;
	public int facing = 0;
	public int stepSize = 3;
	public int walkFrame = 0;
	public int walkFrameCount = 8;
	public int ticksPerFrame = 4;
	/**
	 * Computed once from the initial sizes (8 * 4 = 32) and not updated if walkFrameCount or ticksPerFrame
	 * change.
	 */
	public int standFrame = walkFrameCount * ticksPerFrame;
	public int crouched = 0;
	public int scrollBackLimit;
	public boolean weapon3Bought = false;
	public boolean weapon4Bought = false;
	public int language = 0;

	public boolean musicOn = false;
	public boolean firstRun = true;

	/**
	 * Because load runs here, the saved values replace the field defaults whenever a record
	 * exists.
	 */
	public BosPrefClass()
	{
		load();
	}

	/**
	 * Reads only the first record the enumeration returns. With no record, every field keeps its
	 * default. A truncated record throws part way through, so the fields read before the failure
	 * keep their new values.
	 */
	public final void load()
	{
		try
		{
			System.out.println("LOAD");
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re;
			if ((re = recordStore.enumerateRecords(null, null, false)).hasNextElement())
			{
				recordId = re.nextRecordId();
				byte[] data = recordStore.getRecord(recordId);

				// Deserialize the state record
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);

				// Order of read()s must match write() order in save()
				language = dis.readInt();
				firstRun = dis.readBoolean();
				savedChapter = dis.readInt();
				savedLevel = dis.readInt();
				money = dis.readInt();
				weapon3Bought = dis.readBoolean();
				weapon4Bought = dis.readBoolean();
				dis.close();
			}
			// Returning inside the try still runs the finally block, so the store is closed on
			// every path.
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// If opening failed, closing can throw as well, for example when recordStore is still
			// null on the first call. That exception is ignored.
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Writes the same seven values in the same order load reads them. It writes false for firstRun
	 * without changing the field in memory, so only the next load sees it as false.
	 */
	public final void save()
	{
		System.out.println("SAVE");
		// Serialize the state data into a byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			dos.writeInt(language);
			dos.writeBoolean(false); // Not the first run by now
			dos.writeInt(savedChapter);
			dos.writeInt(savedLevel);
			dos.writeInt(money);
			dos.writeBoolean(weapon3Bought);
			dos.writeBoolean(weapon4Bought);
			byte[] data = baos.toByteArray();

			// Deleting before adding keeps a single record in the store, which is the first one
			// load will enumerate.
			if (recordId != -1)
			{
				recordStore.deleteRecord(recordId);
			}
			// addRecord returns a fresh id, so recordId changes on every save.
			recordId = recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads /map/<levelIndex>.mp in three sections: tiles up to a line starting with 'e', towers
	 * up to 'l', then segment start and end columns up to '/'. Tile lanes (the second field) must be 0 to 6,
	 * with at most 9 type-21 tiles and 20 segments.
	 */
	public final void loadMap(int levelIndex)
	{
		InputStream inputStream = null;
		InputStreamReader reader = null;
		int nextSegment = 0;
		// Reused for every line. A line with fewer fields leaves the older values in the remaining
		// slots.
		int[] tileData = new int[4];
		// The reset happens before parsing, so a missing or broken map leaves empty lanes and
		// every segment at -1.
		tankFound = false;
		for (int i = 0; i < tileLists.length; i++)
		{
			tileLists[i] = new Vector();
		}

		mapEnemies = new Vector();
		for (int i = 0; i < segmentStarts.length; i++)
		{
			segmentStarts[i] = -1;
			segmentEnds[i] = -1;
		}
		// Called five times on a full load: once here, once after each of the three sections and
		// twice at the end.
		BetOnSoldier.instance.MainCanvas.loadProgress();
		try
		{
			char c;
			// getResourceAsStream returns null for a missing file. The reader constructor then
			// throws, and the catch below handles it.
			inputStream = getClass().getResourceAsStream("/map/" + levelIndex + ".mp");
			reader = new InputStreamReader(inputStream);
			c = (char) reader.read();
			flagCount = 0;
			for (int i = 0; i < flagActive.length; i++)
			{
				flagActive[i] = -1;
				flagXs[i] = -1;
				flagYs[i] = -1;
			}
			// Each line is a run of fields, each ending in '|', followed by "\r\n". The skip(1)
			// passes the '\n'. For example, "12|3|21|0|\r\n" adds a tile at x 12 in lane 3 of type
			// 21, and it also records a flag at (12, 3). Each section marker ('e', 'l', '/') must
			// be present in the file.
			while (c != 'e')
			{
				int index = 0;
				while (c != '\r')
				{
					String numberStr = "";
					while (c != '|')
					{
						numberStr = numberStr + c;
						c = (char) reader.read();
					}
					tileData[index] = Integer.parseInt(numberStr);
					index++;
					c = (char) reader.read();
				}
				// A tenth type-21 tile throws ArrayIndexOutOfBoundsException, which abandons the
				// rest of the map.
				if (tileData[2] == 21)
				{
					flagActive[flagCount] = 1;
					flagXs[flagCount] = tileData[0];
					flagYs[flagCount] = tileData[1];
					flagCount++;
				}
				// A lane outside 0 to 6 throws here and also ends the parse.
				tileLists[tileData[1]].addElement(new MapTile(tileData[0], tileData[1], tileData[2], tileData[3]));
				if (tileData[2] == 22 || tileData[2] == 35)
				{
					System.out.println("############ on a un tank");
					// Only the first tile of type 22 or 35 sets the tank. For x 10 in lane 2,
					// tankX = 250 + (6 - 2) * 7 = 278, and tankY = 3 * 15 + topOffset = 45 +
					// topOffset.
					if (!tankFound)
					{
						System.out.println("############ on a un tank init");
						tankFound = true;
						tankHits = 3;
						tankX = tileData[0] * 25 + ((7 - tileData[1]) - 1) * 7;
						tankY = (tileData[1] + 1) * 15 + BetOnSoldier.instance.MainCanvas.topOffset;
						tankWidth = 100;
						tankHeight = 45;
					}
				}
				reader.skip(1);
				c = (char) reader.read();
			}
			BetOnSoldier.instance.MainCanvas.loadProgress();
			// Skips the line ending that follows the section marker.
			reader.skip(2);
			c = (char) reader.read();
			while (c != 'l')
			{
				int index2 = 0;
				while (c != '\r')
				{
					String numberStr = "";
					while (c != '|')
					{
						numberStr = numberStr + c;
						c = (char) reader.read();
					}
					tileData[index2] = Integer.parseInt(numberStr);
					index2++;
					c = (char) reader.read();
				}
				// Tower lines use only their first three fields, together with the level index.
				mapEnemies.addElement(new Tower(tileData[0], tileData[1], tileData[2], levelIndex));
				reader.skip(1);
				c = (char) reader.read();
			}
			BetOnSoldier.instance.MainCanvas.loadProgress();
			reader.skip(2);
			c = (char) reader.read();
			while (c != '/')
			{
				int index4 = 0;
				while (c != '\r')
				{
					String numberStr = "";
					while (c != '|')
					{
						numberStr = numberStr + c;
						c = (char) reader.read();
					}
					tileData[index4] = Integer.parseInt(numberStr);
					index4++;
					c = (char) reader.read();
				}
				// Segment lines use only their first two fields. A twenty-first segment throws and
				// ends the parse.
				segmentStarts[nextSegment] = tileData[0];
				segmentEnds[nextSegment] = tileData[1];
				nextSegment++;
				reader.skip(1);
				c = (char) reader.read();
			}
			BetOnSoldier.instance.MainCanvas.loadProgress();
			BetOnSoldier.instance.MainCanvas.loadProgress();
			reader.close();
			inputStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				reader.close();
				inputStream.close();
			} catch (Exception ex)
			{
			}
		}
		// Runs after both a successful and a failed parse.
		health = 6;
		armour = 12;
		weapon = firstWeapon;
		// firstWeapon 1 and secondWeapon 2 give ammo of 60 and 14; both must stay within 0 to 4.
		firstAmmo = maxAmmo[firstWeapon];
		secondAmmo = maxAmmo[secondWeapon];
		ambushDone = false;
		grenades = 5;
		movingRight = false;
		movingLeft = false;
		movingUp = false;
		movingDown = false;

		facing = 0;
		walkFrame = 0;

		crouched = 0;
		BetOnSoldier.instance.MainCanvas.finished = false;
	}

	/**
	 * Drops tiles of types 22, 23, 35 and 36 from all seven lanes. loadMap must have run first,
	 * because before that the lane entries are null.
	 */
	public final void removeSpecialTiles()
	{
		for (int lane = 0; lane < 7; lane++)
		{
			for (int j = 0; j < tileLists[lane].size(); j++)
			{
				MapTile tile = (MapTile) tileLists[lane].elementAt(j);
				if (tile.type == 22 || tile.type == 23 || tile.type == 35 || tile.type == 36)
				{
					tileLists[lane].removeElement(tile);
					// Removal shifts the later elements down by one, so stepping j back keeps the
					// next tile from being skipped.
					j--;
				}
			}
		}
	}

	/**
	 * Clears progress in memory only; it persists only after save(), and language is kept.
	 */
	public final void resetSettings()
	{
		savedChapter = 0;
		savedLevel = 1;
		currentLevel = 1;
		money = 700;
		weapon3Bought = false;
		weapon4Bought = false;
	}
}
