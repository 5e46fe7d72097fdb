/*
 * Shows a high-score table on an LCDUI Form and keeps it in an RMS record store; lower scores rank
 * higher. Slots 0 to 3 are the table, and slot LAST_INDEX holds the player's own score and name.
 * save and load use six consecutive records from recordIndex: scores plus rank, then one UTF-8
 * name per slot. insertScore places a score and opens nameForm; commandAction writes the entered
 * name into the table. show must run first: it creates nameForm, stores display and attaches the
 * commands.
 */
package app.ranking;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RankingForm extends Form implements CommandListener
{
	public static final int LAST_INDEX = 4;
	/**
	 * Player's row in the table; LAST_INDEX means not yet placed in rows 0 to 3.
	 */
	private int rank = LAST_INDEX;

	protected String[] names = new String[LAST_INDEX + 1];
	public int[] scores = new int[LAST_INDEX + 1];
	public Form nameForm = null;

	private Command saveCommand;
	protected Command backCommand;
	protected RecordStore store = null;

	protected Display display;
	private Displayable previous;
	private TextField nameField = null;

	/**
	 * Record id of the first of the six records that save and load use.
	 */
	public int recordIndex;

	public RankingForm(int startIndex)
	{
		super(null);
		recordIndex = startIndex;
	}

	// Stores n little-endian in four bytes.
	public static void writeInt(int n, byte[] rec, int offset)
	{
		for (int i = 0; i < 4; i++)
		{
			rec[offset++] = (byte) (n & 0xff);
			n = n >> 8;
		}
	}

	// Reads a four-byte little-endian int.
	public static int readInt(byte[] rec, int offset)
	{
		int n = 0;
		offset += 3;
		for (int i = 0; i < 4; i++)
		{
			// Starts at the highest byte, so after four shifts the first byte is lowest, e.g.
			// 0x34, 0x12, 0, 0 gives 0x1234.
			n = (n << 8) | (rec[offset--] & 0xff);
		}
		return n;
	}

	/**
	 * Writes one record of scores plus rank, then five name records. overwrite 0 appends them
	 * and adopts the given arrays; otherwise it overwrites from recordIndex. Returns recordIndex
	 * + 6, or -1 without a store.
	 */
	public int save(RecordStore store, int overwrite, String[] names,
			int[] scores) throws RecordStoreException
	{
		int index = recordIndex;
		// Five scores plus the rank, four bytes each: 24 bytes.
		int recordLength = 4 * 5 + 4;
		// The first store seen is kept; a later null argument falls back to it.
		if (this.store == null)
		{
			this.store = store;
		}
		else
		{
			if (store == null)
			{
				store = this.store;
			}
		}
		if (store == null)
			return -1;
		byte[] rec;

		rec = new byte[recordLength];
		if (overwrite == 0)
		{
			this.scores = scores;
			this.names = names;
			for (int i = 0; i <= LAST_INDEX; i++)
			{
				drawRow(i);
			}
		}
		int offset = 0;
		for (int i = 0; i <= LAST_INDEX; i++)
		{
			writeInt(this.scores[i], rec, offset);
			offset += 4;
		}
		writeInt(rank, rec, offset);

		if (overwrite == 0)
		{
			store.addRecord(rec, 0, recordLength);
		}
		else
		{
			store.setRecord(index, rec, 0, recordLength);
		}
		index++;
		for (int i = 0; i <= LAST_INDEX; i++)
		{
			try
			{
				// If getBytes throws, for instance on a null name, rec keeps the previous record's
				// bytes and those are written.
				rec = this.names[i].getBytes("UTF-8");
			}
			catch (Exception e)
			{
			}

			if (overwrite == 0)
			{
				store.addRecord(rec, 0, rec.length);
			}
			else
			{
				store.setRecord(index, rec, 0, rec.length);
			}
			index++;
		}
		return index;
	}

	public int load(RecordStore store) throws RecordStoreException
	{
		int index = recordIndex;
		byte rec[] = store.getRecord(index++);
		if (this.store == null)
			this.store = store;

		// For a 24-byte record count is 19, so i takes 0, 4, 8, 12, 16 for the five scores and
		// stops at 20, where the rank is read.
		int count = (rec.length - 1) - 4;
		int i = 0;
		int k = 0;
		for (i = 0; i < count; i += 4)
		{
			scores[k] = readInt(rec, i);
			k++;
		}
		rank = readInt(rec, i);
		for (i = 0; i <= LAST_INDEX; i++)
		{
			rec = store.getRecord(index++);
			try
			{
				names[i] = new String(rec, 0, rec.length, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
			}
			drawRow(i);
		}
		return index;
	}

	public int insertScore(int score)
	{
		// Only a score below slot 3 enters the table; 0 means no change and no name prompt.
		if (score >= scores[LAST_INDEX - 1])
		{
			return 0;
		}
		int i = LAST_INDEX - 1;
		if (score < scores[0])
		{
			while (i > 0)
			{
				i--;
				scores[i + 1] = scores[i];
				names[i + 1] = names[i];
			}
		}
		else
		{
			// Shifts larger scores down one slot; e.g. {10, 20, 30, 40} with 25 moves 30 to slot
			// 3, drops 40 and puts 25 in slot 2.
			while (scores[i] > score)
			{
				i--;
				scores[i + 1] = scores[i];
				names[i + 1] = names[i];
			}
			i++;
		}
		scores[i] = score;
		// The new row takes the player's stored name until a new one is entered.
		names[i] = names[LAST_INDEX];
		// A score reaching the player's current row or better becomes the player's entry, and the
		// rows from there are redrawn.
		if (rank >= i)
		{
			scores[LAST_INDEX] = score;
			rank = i;
			refreshFrom(i);
		}
		else
		{
			// The player's line is drawn as two items, spacer and text, so both are deleted before
			// it is redrawn.
			delete(LAST_INDEX + 1);
			delete(LAST_INDEX);
			drawRow(LAST_INDEX);
		}
		showNameInput(score);

		return 1;
	}

	private void drawRow(int i)
	{
		if (i == LAST_INDEX)
		{
			append("     \n");
			append(new StringBuffer("玩家:").append(rank + 1).append(". ")
					.append(scores[LAST_INDEX]).append("   ").append(
							names[LAST_INDEX]).append("\n").toString());
		}
		else
		{
			StringBuffer buffer = new StringBuffer();
			String num = Integer.toString(scores[i]);
			buffer.append(i + 1).append(". ").append(num);
			int len = num.length() + names[i].length();
			// Pads score plus name to 14 characters, at least one space, e.g. score 120 and name
			// "Ann" get 8 spaces.
			int pad = len < 14 ? (14 - len) : 1;
			while (pad-- > 0)
			{
				buffer.append(' ');
			}
			buffer.append(names[i]).append('\n');
			append(buffer.toString());
		}
	}

	public void refreshFrom(int begin)
	{
		// Rows below LAST_INDEX are one form item each, so item index equals row index; begin at
		// LAST_INDEX or above does nothing.
		if (begin < LAST_INDEX)
		{
			while (super.size() > begin)
			{
				delete(begin);
			}
			for (int i = begin; i <= LAST_INDEX; i++)
			{
				drawRow(i);
			}
		}
	}

	public void show(Display display, Displayable previous)
	{
		super.setTitle("排行榜");
		if (nameForm == null)
		{
			nameForm = new Form("输入你的名字");
		}
		else
		{
			nameForm.setTitle("输入你的名字");
		}
		// The display and listeners are bound only on the first call; later calls update previous
		// and the commands.
		if (this.display == null)
		{
			this.display = display;
			nameForm.setCommandListener(this);
			this.setCommandListener(this);
		}
		this.previous = previous;
		// Commands are rebuilt on each call, so the old ones are removed first to avoid
		// duplicates.
		nameForm.removeCommand(saveCommand);
		this.removeCommand(backCommand);
		saveCommand = new Command("保存", Command.BACK, 1);
		backCommand = new Command("返回", Command.BACK, 1);
		nameForm.addCommand(saveCommand);
		this.addCommand(backCommand);
	}

	public void showNameInput(int score)
	{
		while (nameForm.size() > 0)
			nameForm.delete(0);
		String num = Integer.toString(score);
		// The score becomes item 0 as a StringItem, which the save handler parses back.
		nameForm.append(num);
		nameField = null;
		// Defaults to the player's stored name, at most 6 characters.
		nameField = new TextField("昵称", names[LAST_INDEX], 6, TextField.ANY);
		nameForm.append(nameField);
		display.setCurrent(nameForm);
	}

	public void commandAction(Command c, Displayable disp)
	{
		if (c == backCommand)
		{
			if (disp == this)
			{
				display.setCurrent(previous);
			}
			else
			{
				// Leaving the name form keeps the typed text as the player's name and copies it
				// into the player's row.
				if (disp == nameForm)
				{
					names[LAST_INDEX] = nameField.getString();
					if (rank < LAST_INDEX)
						names[rank] = names[LAST_INDEX];
					refreshFrom(rank);
				}
				display.setCurrent(this);
			}
			return;
		}
		if (c == saveCommand)
		{
			String name = nameField.getString();
			int j, oldScore;
			oldScore = Integer.parseInt(((StringItem) nameForm.get(0))
					.getText());
			// An empty name reopens the input with the same score.
			if (name.length() == 0)
			{
				showNameInput(oldScore);
				return;
			}
			else
			{
				display.setCurrent(this);
			}
			j = LAST_INDEX - 1;
			// Finds the top row from slot 3 whose score is not above oldScore, e.g. {10, 20, 25,
			// 30} with 25 gives row 2.
			while (j > 0 && scores[j] > oldScore)
			{
				j--;
			}
			names[j] = name;
			if (rank == j)
			{
				names[LAST_INDEX] = name;
			}

			refreshFrom(0);
		}
	}
}
