/*
 * Keeps an offline card game, plus chat, inbox messages, news, ad settings and coin balances, in
 * one local SQLite database. onCreate builds every table, seeds the 56-card deck, two players and
 * the single-row settings tables, then deals a first hand through firstCardShare on the database
 * it was handed. During play, cards are rows moved between the human, computer, market and onboard
 * tables. The newest onboard row (highest id) is the card in play, and users.turn records whose
 * move it is. Outside onCreate, raw and the first* helpers, database access goes through
 * getWritableDatabase on each call, with no connection kept in a field.
 */
package com.valdetra.cardAfrik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.database.ServerValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Subclasses SQLiteOpenHelper so the platform creates the database on first open and calls
 * onCreate once; the String constants are table and column names shared by the SQL below.
 */
public class offlineDbManager extends SQLiteOpenHelper {
	
	/**
	 * Passed to the helper as the schema version; raising it makes the platform call onUpgrade on
	 * existing installs instead of onCreate.
	 */
	public static final int VERSION = 1;

	/**
	 * The constructor always opens this name, whatever name argument it is given.
	 */
	public static final String DATABSE_NAME = "offlineDB";

	/**
	 * Table names are concatenated straight into the SQL, but onCreate's seed inserts and a few
	 * methods spell some of them as literals (showads, ad_unit_id, notification_table, news,
	 * datacollection), so a rename must change those literals too.
	 */
	public static final String USERS = "users";
	public static final String CHAT = "chat";
	public static final String LASTNEWSUPDATE = "last_news_update";
	public static final String LASTDELETE = "last_delete";
	public static final String CARD_NAMES = "cardnames";
	public static final String COMPUTER = "computer";
	/**
	 * Also the username of the seeded player row in users, which switchTurns and getLiteImage
	 * match as the literal human.
	 */
	public static final String HUMAN = "human";
	/**
	 * The draw pile; goMarketPc, goMarketHuman and marketSelect all take the row with the highest
	 * id, so the last card inserted is the next one drawn.
	 */
	public static final String MARKET = "market";
	/**
	 * Holds every card played, oldest first by id; the row with the highest id is the card in
	 * play, read by onBoardCard, humanPlay, pcPlay and getAltCardName.
	 */
	public static final String ONBOARD = "onboard";
	public static final String MESSAGES = "messages";
	

	public static final String ADDS_PIC = "add_pics";
	
	public static final String NEWS = "news";
	public static final String NEWS_IMAGE = "news_image";
	public static final String NOTIFICATION_TABLE = "notification_table";
	public static final String USER_COIN = "user_coin";
	public static final String WON_COIN = "won_coin";
	public static final String AD_UNIT_ID = "ad_unit_id";
	public static final String SHOWADS = "showads";
	public static final String CHAT_IMAGES = "chat_images";

	public static final String DATACOLLECTION = "datacollection";



	//USERS TABLE COLUMNS
	public static final String ID = "id";
	


	// CARD NAMES TABLE COLUMNS
	public static final String CARD_NAME = "cardname";
	/**
	 * Declared INTEGER but read back with getString, so the game code compares numbers as strings
	 * such as "20"; 20 is the number every whot card carries.
	 */
	public static final String CARD_NUMBER = "cardnumber";
	/**
	 * One of circle, triangle, cross, square, star or whot in the seeded deck.
	 */
	public static final String CARD_SHAPE = "cardshape";



	/**
	 * Ignores the name, factory and version arguments and always opens DATABSE_NAME at VERSION
	 * with the default cursor factory.
	 */
	public offlineDbManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABSE_NAME, null, VERSION);
		
	}

	/**
	 * The platform runs this once, when the database file is first created, inside a transaction,
	 * so a statement that throws leaves no half-built schema behind.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		System.out.println(">>>>>> public void onCreate(SQLiteDatabase db)>>>>onCreate <<<<<<<<<<<<<<<<<<<<<<<<<");
		
		
		// Reference deck, one row per card. The inserts below must run into this fresh table so
		// AUTOINCREMENT gives the 56 cards ids 1 to 56, which the dealing methods select by id.
		db.execSQL("CREATE TABLE " + CARD_NAMES + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CARD_NAME + " TEXT," + CARD_NUMBER + " INTEGER," + CARD_SHAPE + " TEXT" + ")");
		// computer, human and market share the card_names columns plus visible, so addCard and
		// firstAddCard can insert into any of them by table name.
		db.execSQL("CREATE TABLE " + COMPUTER + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"  + "visible" + " TEXT," + CARD_NAME + " TEXT," + CARD_NUMBER + " INTEGER," + CARD_SHAPE + " TEXT" + ")");
		db.execSQL("CREATE TABLE " + HUMAN + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"  + "visible" + " TEXT," + CARD_NAME + " TEXT," + CARD_NUMBER + " INTEGER," + CARD_SHAPE + " TEXT" + ")");
		db.execSQL("CREATE TABLE " + MARKET + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"  + "visible" + " TEXT," + CARD_NAME + " TEXT," + CARD_NUMBER + " INTEGER," + CARD_SHAPE + " TEXT" + ")");
		// onboard adds altcardshape, playedby and viability to each played card; humanPlay,
		// updateAltCardShape and updateViability write these columns.
		db.execSQL("CREATE TABLE " + ONBOARD + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"  + "visible" + " TEXT," + CARD_NAME + " TEXT," + CARD_NUMBER + " INTEGER," + CARD_SHAPE + " TEXT," + "altcardshape" + " TEXT," + "playedby" + " TEXT," + "viability" + " TEXT" + ")");
		// turn holds 1 for the player whose move it is; checkTurn reads it and switchTurns writes
		// it.
		db.execSQL("CREATE TABLE " +  USERS + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "turn INTEGER," + "username TEXT," + "numberofgames INTEGER," + "wins INTEGER," + "pic TEXT" +  ")");
		// refId is the key insertMessages uses to skip duplicates; visible drops to 0 through
		// updateMessageVisibility, which removes the row from selectAllMessages.
		db.execSQL("CREATE TABLE " + MESSAGES + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "visible" + " INTEGER," + "refId" + " INTEGER," + "sentBy" + " TEXT," + "sentTo" + " TEXT," + "winEvent" + " TEXT," + "body" + " TEXT" +  ")");
		db.execSQL("CREATE TABLE " + ADDS_PIC + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "visible" + " INTEGER," + "refId" + " INTEGER," + "pic_name" + " TEXT," + "pic" + " TEXT" +  ")");
		// inittime is compared against a cutoff in deleteNewsAfter24hours, saved='y' rows survive
		// that cleanup, and notifiable='y' rows are handed out one at a time by
		// selectNotifiableNews.
		db.execSQL("CREATE TABLE " + NEWS + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "visible" + " INTEGER," + "refId" + " INTEGER," + "headline" + " TEXT," + "news_body" + " TEXT," + "source" + " TEXT," + "site" + " TEXT," + "inittime" + " INTEGER," + "exptime" + " INTEGER," + "notifiable" + " TEXT," + "saved" + " TEXT" +  ")");
		db.execSQL("CREATE TABLE " + NEWS_IMAGE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "visible" + " INTEGER," + "refId" + " INTEGER," + "imageName" + " TEXT," + "inittime" + " INTEGER," + "expireTime" + " INTEGER," + "image" + " TEXT," + "saved" + " TEXT" +  ")");
		// A single settings row, seeded below, whose columns are read and written by name through
		// selectNotificationStat and updateNotificationTable.
		db.execSQL("CREATE TABLE " + NOTIFICATION_TABLE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "pending_request" + " TEXT," + "games_in_play" + " TEXT," + "competition" + " TEXT" +  ")");
		db.execSQL("CREATE TABLE " + USER_COIN + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "user" + " TEXT," + "game_over" + " INTEGER," + "coins" + " INTEGER," + "bet_amount" + " INTEGER" +  ")");
		db.execSQL("CREATE TABLE " + WON_COIN + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "user" + " TEXT," + "amount" + " INTEGER" +  ")");
		// ad_unit_location is declared with no type, which SQLite accepts; selectUnitId and
		// updateAdIn look rows up by it.
		db.execSQL("CREATE TABLE " + AD_UNIT_ID + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "ad_id" + " TEXT," + "ad_unit_id" + " TEXT," + "ad_unit_location" +  ")");
		db.execSQL("CREATE TABLE " + CHAT_IMAGES + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "chat_id" + " TEXT," + "message_id" + " TEXT," + "image_string" + " TEXT" +  ")");

		db.execSQL("CREATE TABLE " + DATACOLLECTION + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "game_id" + " TEXT," + "dtime" + " TEXT," + "event" + " TEXT," + "dData" + " TEXT" +  ")");

		// privacy stores the chatType given to insertIntoChat, and the listing, count and
		// existence queries filter on it together with chat_id.
		db.execSQL("CREATE TABLE " + CHAT + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "chat_id" + " TEXT," + "message_id" + " TEXT," + "messages" + " TEXT, sender TEXT," + "receiver" + " TEXT," + "dTime" + " TEXT,delivered TEXT,"  + "type" + " TEXT," +  "thumbNail" + " TEXT," + "downloaded" + " TEXT," + "senderPhonePath" + " TEXT, privacy TEXT" + ")");
		// Meant to hold one delete_time per chat_id, kept by processDeleteTime, which updates an
		// existing row or inserts a new one.
		db.execSQL("CREATE TABLE " + LASTDELETE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "chat_id" + " TEXT," + "delete_time" + " TEXT" + ")");
	
		// last_news_update and showads hold one seeded row each; their update methods have no
		// WHERE clause and change every row.
		db.execSQL("CREATE TABLE " + LASTNEWSUPDATE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"  + "d_time" + " TEXT" +  ")");
		db.execSQL("CREATE TABLE " + SHOWADS + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"  + "show" + " TEXT" + ")");
		
		
		// Ads start switched off; showAds returns this value until updateshowAds replaces it.
		ContentValues showAdsRow = new ContentValues();
		showAdsRow.put("show", "no");
		db.insert("showads", null, showAdsRow);
		
		// The same ContentValues is reused for the four ad rows; each insert overwrites all three
		// keys first, so no value carries over from one row into the next.
		ContentValues adUnit = new ContentValues();
		adUnit.put("ad_id", "ca-app-pub-0000000000000000~0000000000");
		adUnit.put("ad_unit_id", "ca-app-pub-0000000000000000/0000000001");
		adUnit.put("ad_unit_location", "offline_board");
		db.insert("ad_unit_id", null, adUnit);

		adUnit.put("ad_id", "ca-app-pub-0000000000000000~0000000000");
		adUnit.put("ad_unit_id", "ca-app-pub-0000000000000000/0000000002");
		adUnit.put("ad_unit_location", "online_board");
		db.insert("ad_unit_id", null, adUnit);
		
		adUnit.put("ad_id", "ca-app-pub-0000000000000000~0000000000");
		adUnit.put("ad_unit_id", "ca-app-pub-0000000000000000/0000000003");
		adUnit.put("ad_unit_location", "news_details");
		db.insert("ad_unit_id", null, adUnit);

		adUnit.put("ad_id", "ca-app-pub-0000000000000000~0000000000");
		adUnit.put("ad_unit_id", "ca-app-pub-0000000000000000/0000000004");
		adUnit.put("ad_unit_location", "reward_video");
		db.insert("ad_unit_id", null, adUnit);

		// The counters start as the string "0", the same value selectNotificationStat returns when
		// its row is missing.
		ContentValues notiRegister = new ContentValues();
		notiRegister.put("pending_request", "0");
		notiRegister.put("games_in_play", "0");
		notiRegister.put("competition", "0");
		db.insert("notification_table", null, notiRegister);
		
		// Seeds the row that updateNewsUpdateTime overwrites and getNewsUpdateTime reads back.
		ContentValues lastNewsUpdate = new ContentValues();
		lastNewsUpdate.put("d_time", "123456789");
		db.insert("last_news_update", null, lastNewsUpdate);
		
		
		
		// Seeds a last_delete row under chat_id none; processDeleteTime adds one row per real chat
		// id beside it.
		ContentValues firstDelete = new ContentValues();
		firstDelete.put("delete_time", "1");
		firstDelete.put("chat_id", "none");
		db.insert("last_delete", null, firstDelete);
		
		//ACCOUNT REGISTER FOR HUMAN
		ContentValues userRegisterHuman = new ContentValues();
		// Ids are given explicitly, fixing the human as row 1 and the system as row 2; the human
		// starts with turn 1, so the first move is theirs.
		userRegisterHuman.put("id", "1");
		
		userRegisterHuman.put("turn", "1");
		userRegisterHuman.put("username", "human");
		userRegisterHuman.put("numberofgames", "0");
		userRegisterHuman.put("wins", "0");
		userRegisterHuman.put("pic", "default_pic");
		db.insert(USERS, null, userRegisterHuman);
		
		//ACCOUNT REGISTER FOR SYSTEM
		ContentValues userRegisterSystem = new ContentValues();
		// system is the username that the turn-switching code passes to switchTurns alongside
		// human.
		userRegisterSystem.put("id", "2");
		userRegisterSystem.put("turn", "0");
		userRegisterSystem.put("username", "system");
		userRegisterSystem.put("numberofgames", "0");
		userRegisterSystem.put("wins", "0");
		userRegisterSystem.put("pic", "default_pic");
		db.insert(USERS, null, userRegisterSystem);

		//INSERTS THE CARDNAMES INTO CARDNAMES TABLE
		ContentValues newCard = new ContentValues();

		// newCard is reused for every card insert, each card overwriting the three keys first.
		// Circle and triangle run 1 to 5, 7, 8 and 10 to 14 (12 cards each), cross and square skip
		// 8 and 12 (10 each), star has 1 to 5, 7 and 8 (7), and the five whot cards follow, 56 in
		// total, matching randomGen(56, 56) in the dealers.
		newCard.put("cardname", "c1");
		newCard.put("cardnumber", "1");
		newCard.put("cardshape", "circle");
		//insert entry into cardnames TABLE where cardname = c1 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c2");
		newCard.put(CARD_NUMBER, "2");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c2 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);


		newCard.put(CARD_NAME, "c3");
		newCard.put(CARD_NUMBER, "3");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c3 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c4");
		newCard.put(CARD_NUMBER, "4");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c4 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c5");
		newCard.put(CARD_NUMBER, "5");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c5 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c7");
		newCard.put(CARD_NUMBER, "7");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c7 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c8");
		newCard.put(CARD_NUMBER, "8");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c8 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c10");
		newCard.put(CARD_NUMBER, "10");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c10 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c11");
		newCard.put(CARD_NUMBER, "11");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c11 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c12");
		newCard.put(CARD_NUMBER, "12");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c12 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c13");
		newCard.put(CARD_NUMBER, "13");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c13 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "c14");
		newCard.put(CARD_NUMBER, "14");
		newCard.put(CARD_SHAPE, "circle");
		//insert entry into cardnames TABLE where cardname = c14 where cardshape = circle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t1");
		newCard.put(CARD_NUMBER, "1");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t1 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t2");
		newCard.put(CARD_NUMBER, "2");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t2 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t3");
		newCard.put(CARD_NUMBER, "3");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t3 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t4");
		newCard.put(CARD_NUMBER, "4");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t4 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t5");
		newCard.put(CARD_NUMBER, "5");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t5 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t7");
		newCard.put(CARD_NUMBER, "7");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t7 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t8");
		newCard.put(CARD_NUMBER, "8");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t8 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t10");
		newCard.put(CARD_NUMBER, "10");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t10 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t11");
		newCard.put(CARD_NUMBER, "11");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t11 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t12");
		newCard.put(CARD_NUMBER, "12");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t12 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t13");
		newCard.put(CARD_NUMBER, "13");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t13 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "t14");
		newCard.put(CARD_NUMBER, "14");
		newCard.put(CARD_SHAPE, "triangle");
		//insert entry into cardnames TABLE where cardname = t14 where cardshape = triangle
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k1");
		newCard.put(CARD_NUMBER, "1");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k1 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k2");
		newCard.put(CARD_NUMBER, "2");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k2 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k3");
		newCard.put(CARD_NUMBER, "3");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k3 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k4");
		newCard.put(CARD_NUMBER, "4");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k4 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k5");
		newCard.put(CARD_NUMBER, "5");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k5 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k7");
		newCard.put(CARD_NUMBER, "7");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k7 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);


		newCard.put(CARD_NAME, "k10");
		newCard.put(CARD_NUMBER, "10");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k10 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k11");
		newCard.put(CARD_NUMBER, "11");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k11 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "k13");
		newCard.put(CARD_NUMBER, "13");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k13 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);


		newCard.put(CARD_NAME, "k14");
		newCard.put(CARD_NUMBER, "14");
		newCard.put(CARD_SHAPE, "cross");
		//insert entry into cardnames TABLE where cardname = k14 where cardshape = cross
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq1");
		newCard.put(CARD_NUMBER, "1");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq1 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq2");
		newCard.put(CARD_NUMBER, "2");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq2 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq3");
		newCard.put(CARD_NUMBER, "3");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq3 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq4");
		newCard.put(CARD_NUMBER, "4");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq4 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq5");
		newCard.put(CARD_NUMBER, "5");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq5 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq7");
		newCard.put(CARD_NUMBER, "7");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq7 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);


		newCard.put(CARD_NAME, "sq10");
		newCard.put(CARD_NUMBER, "10");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq10 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq11");
		newCard.put(CARD_NUMBER, "11");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq11 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);


		newCard.put(CARD_NAME, "sq13");
		newCard.put(CARD_NUMBER, "13");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq13 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "sq14");
		newCard.put(CARD_NUMBER, "14");
		newCard.put(CARD_SHAPE, "square");
		//insert entry into cardnames TABLE where cardname = sq14 where cardshape = square
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st1");
		newCard.put(CARD_NUMBER, "1");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st1 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st2");
		newCard.put(CARD_NUMBER, "2");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st2 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st3");
		newCard.put(CARD_NUMBER, "3");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st3 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st4");
		newCard.put(CARD_NUMBER, "4");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st4 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st5");
		newCard.put(CARD_NUMBER, "5");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st5 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st7");
		newCard.put(CARD_NUMBER, "7");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st7 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "st8");
		newCard.put(CARD_NUMBER, "8");
		newCard.put(CARD_SHAPE, "star");
		//insert entry into cardnames TABLE where cardname = st8 where cardshape = star
		db.insert(CARD_NAMES, null, newCard);

		// All five whot cards carry number 20, which checksForHuman and pcPlay accept on any board
		// card.
		newCard.put(CARD_NAME, "w1");
		newCard.put(CARD_NUMBER, "20");
		newCard.put(CARD_SHAPE, "whot");
		//insert entry into cardnames TABLE where cardname = w1 where cardshape = whot
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "w2");
		newCard.put(CARD_NUMBER, "20");
		newCard.put(CARD_SHAPE, "whot");
		//insert entry into cardnames TABLE where cardname = w2 where cardshape = whot
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "w3");
		newCard.put(CARD_NUMBER, "20");
		newCard.put(CARD_SHAPE, "whot");
		//insert entry into cardnames TABLE where cardname = w3 where cardshape = whot
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "w4");
		newCard.put(CARD_NUMBER, "20");
		newCard.put(CARD_SHAPE, "whot");
		//insert entry into cardnames TABLE where cardname = w4 where cardshape = whot
		db.insert(CARD_NAMES, null, newCard);

		newCard.put(CARD_NAME, "w5");
		newCard.put(CARD_NUMBER, "20");
		newCard.put(CARD_SHAPE, "whot");
		//insert entry into cardnames TABLE where cardname = w5 where cardshape = whot
		db.insert(CARD_NAMES, null, newCard);

		// Must follow the deck inserts because it selects card_names rows by id; it takes db as an
		// argument because SQLiteOpenHelper throws if getWritableDatabase is called while onCreate
		// is still running.
		firstCardShare(db);

	}


	/**
	 * Runs onCreate's statements again on the existing database; with VERSION fixed at 1 the
	 * platform does not call this on a normal open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		onCreate(db);
	}



	/**
	 * Reads every card_names row into a list of [name, number, shape], with the number as a
	 * string, e.g. ["c5", "5", "circle"].
	 */
	public List entireCardList(){
		List listOfLists = new ArrayList();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + CARD_NAMES + " WHERE 1";
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		
		String [] allCardNames = new String[cursor.getCount()];
		String [] allCardNumber = new String[cursor.getCount()];
		String [] allCardShape = new String[cursor.getCount()];
		
		int pos = 0;


		while(!cursor.isAfterLast()){
			List combinedCard = new ArrayList();
			//COLLECT DATA FROM EACH FIELD FROM THE DATABASE FOR EACH CARD
			allCardNames[pos] = cursor.getString(cursor.getColumnIndex("cardname"));
			allCardNumber[pos] = cursor.getString(cursor.getColumnIndex("cardnumber"));
			allCardShape[pos] =  cursor.getString(cursor.getColumnIndex("cardshape"));
			
			combinedCard.add(allCardNames[pos]);
			combinedCard.add(allCardNumber[pos]);
			combinedCard.add(allCardShape[pos]);

			listOfLists.add(combinedCard);

			pos++;
			cursor.moveToNext();
		}




		return listOfLists;
	}

	// returns requiredCount distinct random numbers between 1 and listCount
	public ArrayList randomGen(int requiredCount, int listCount){
		
		ArrayList masterList = new ArrayList();
		Random random = new Random();
		// A repeated value is rejected and drawn again, so requiredCount must not exceed listCount
		// or the loop never ends. With the two equal the result is a shuffle, e.g. randomGen(3, 3)
		// may give [2, 3, 1], and a requiredCount of 0 returns an empty list without calling
		// nextInt.
		while (masterList.size()<requiredCount){
		// nextInt(listCount) yields 0 to listCount-1; the +1 shifts the range to 1..listCount,
		// matching card ids and the 1-based picks in removeFromPlayedCardsAndInsertIntoMarket.
		int randomInt = random.nextInt(listCount) +1;
		if (!masterList.contains(randomInt)){
			 masterList.add(randomInt);
		 }
		}

		return masterList;

	}



	

	/**
	 * Inserts one card into a hand or the market by table name through a fresh connection; onboard
	 * rows need addOnBoardCard for their extra columns.
	 */
	public void addCard(String tableName, String cardName, int cardNumber, String cardShape){
		
		ContentValues cardDetails = new ContentValues();
		cardDetails.put("cardname", cardName);
		cardDetails.put("cardnumber", cardNumber);
		cardDetails.put("cardshape", cardShape);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(tableName, null, cardDetails);

	}
	
	/**
	 * Appends one event row; dtime is stored as given, and dataselect and deleteData later compare
	 * it as text against a seconds timestamp.
	 */
	public void datacollect(String gId, String dtime, String event, String dData){
		
		ContentValues data = new ContentValues();
		data.put("game_id", gId);
		data.put("dtime", dtime);
		data.put("event", event);
		data.put("dData", dData);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert("datacollection", null, data);
	}
	
	/**
	 * Prints dData for every row whose dtime is at or after now minus 216000 seconds (60*60*60,
	 * i.e. 60 hours); nothing is returned.
	 */
	public void dataselect(){
		SQLiteDatabase db = this.getWritableDatabase();
		long td = new Date().getTime();
		// Milliseconds divided by 1000 give whole seconds, and the parseInt below needs that value
		// to fit in an int.
		String dtime = String.valueOf(td/1000);
		System.out.println("test time of : " + dtime);
		String deletionTime = String.valueOf(Integer.parseInt(dtime) - (60*60*60));
		// dtime is TEXT and the cutoff is quoted, so the comparison is textual and matches numeric
		// order only when both values have the same number of digits.
		String selectQuery = "SELECT * FROM " + DATACOLLECTION + " WHERE " +  "dtime>='" + deletionTime + "'";
		
		Cursor cursor =  db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			String dData = cursor.getString(cursor.getColumnIndex("dData"));
			
			
			
			cursor.moveToNext();
			System.out.println("dataselect: " + dData);
		}
	
	}
	
	/**
	 * Removes rows at or before the same 60-hour cutoff that dataselect uses, so a row exactly at
	 * the cutoff is both listed by dataselect and deleted here.
	 */
	public void deleteData(){
		
		
		SQLiteDatabase db = this.getWritableDatabase();
		long td = new Date().getTime();
		String dtime = String.valueOf(td/1000);
		String deletionTime = String.valueOf(Integer.parseInt(dtime) - (60*60*60));
		String sql = "DELETE FROM " + DATACOLLECTION + " WHERE dtime<='" +deletionTime +"'";
		db.execSQL(sql);
		System.out.println("delt" + sql);
	}


	/**
	 * Same insert as addCard, but on the database handed in, so firstCardShare can call it from
	 * inside onCreate.
	 */
	public void firstAddCard(SQLiteDatabase db, String tableName, String cardName, int cardNumber, String cardShape){

		ContentValues cardDetails = new ContentValues();
		cardDetails.put("cardname", cardName);
		cardDetails.put("cardnumber", cardNumber);
		cardDetails.put("cardshape", cardShape);
		db.insert(tableName, null, cardDetails);

	}
	/**
	 * Writes a board row with the three card columns plus altcardshape, playedby and viability;
	 * visible is left null.
	 */
	public void addOnBoardCard(String tableName, String cardName, int cardNumber, String cardShape, String altCardShape, String playedBy, String viability){


		ContentValues cardDetails = new ContentValues();
		cardDetails.put("cardname", cardName);
		cardDetails.put("cardnumber", cardNumber);
		cardDetails.put("cardshape", cardShape);
		cardDetails.put("altcardshape", altCardShape);
		cardDetails.put("playedby", playedBy);
		cardDetails.put("viability", viability);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(tableName, null, cardDetails);

	}
	/**
	 * onCreate-time twin of addOnBoardCard, writing through the database passed in.
	 */
	public void firstAddOnBoardCard(SQLiteDatabase db, String tableName, String cardName, int cardNumber, String cardShape, String altCardShape, String playedBy, String viability){


		ContentValues cardDetails = new ContentValues();
		cardDetails.put("cardname", cardName);
		cardDetails.put("cardnumber", cardNumber);
		cardDetails.put("cardshape", cardShape);
		cardDetails.put("altcardshape", altCardShape);
		cardDetails.put("playedby", playedBy);
		cardDetails.put("viability", viability);

		db.insert(tableName, null, cardDetails);

	}

	/**
	 * Deals the whole deck: randomGen(56, 56) is a shuffled list of every id 1 to 56, and position
	 * x in it decides where that card goes. Positions 0 to 4 go to human, 5 to 9 to computer, 10
	 * to onboard and 11 to 55 to market, so each side gets 5 cards and the market 45. Rows already
	 * in the four tables stay, since this only inserts; truncate empties them first.
	 */
	public void shareCards() {
		System.out.println("ABOUT TO SHARE CARDS>>>>>>>>>>>>>>>>>>");


		List listOfLists = new ArrayList();
		//THIS IS TO SHUFFLE THROUGH THE ENTIRE DATABASE RECORDS
		ArrayList theList = randomGen(56, 56);

		int onb = 0;

		SQLiteDatabase db = this.getWritableDatabase();

		for (int x = 0; x < theList.size(); x++) {
			// Each shuffled id selects exactly one card_names row, and the cursor is closed after
			// every pass.
			String selectRandomCardQuery = "SELECT * FROM " + CARD_NAMES + "  WHERE id ='" + theList.get(x) + "'";
			Cursor checkMarketCur = db.rawQuery(selectRandomCardQuery, null);
			checkMarketCur.moveToFirst();

			if (!checkMarketCur.isAfterLast()) {

				String cardName = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardname"));
				String cardNumber = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardnumber"));
				String cardShape = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardshape"));
				int newCardCardNumber = Integer.parseInt(cardNumber);


				if (x < 5) {
					addCard("human", cardName, newCardCardNumber, cardShape);
				} else if (x >= 5 && x < 10) {
					addCard("computer", cardName, newCardCardNumber, cardShape);

				} else if (x == 10) {
					String altCardShape = "none";
					String playedBy = "human";
					String viability = "1";
					addOnBoardCard("onboard", cardName, newCardCardNumber, cardShape, altCardShape, playedBy, viability);

					// onb keeps the number of the opening board card for the check after the loop.
					onb = newCardCardNumber;
				} else if (x > 10) {
					addCard("market", cardName, newCardCardNumber, cardShape);

				}
			}
			checkMarketCur.close();

		}

		// An opener numbered 1, 2, 14 or 20 triggers replaceOnboardCardAfterSharing, which lays a
		// market card without those numbers on top; the special card stays underneath as an older
		// onboard row. E.g. if position 10 held k14, a non-special market card becomes the newest
		// board row.
		if (onb == 1 || onb == 2 || onb == 14 || onb == 20) {
			replaceOnboardCardAfterSharing();
		}

	}



	/**
	 * Same deal as shareCards, done on the database passed in; onCreate calls it so a fresh
	 * install opens with a hand already dealt.
	 */
	public void firstCardShare(SQLiteDatabase preferredDb) {
		System.out.println("ABOUT TO SHARE CARDS>>>>>>>>>>>>>>>>>>");


		List listOfLists = new ArrayList();
		//THIS IS TO SHUFFLE THROUGH THE ENTIRE DATABASE RECORDS
		ArrayList theList = randomGen(56, 56);

		int onb = 0;


		for (int x = 0; x < theList.size(); x++) {
			String selectRandomCardQuery = "SELECT * FROM " + CARD_NAMES + "  WHERE id ='" + theList.get(x) + "'";
			Cursor checkMarketCur = preferredDb.rawQuery(selectRandomCardQuery, null);
			checkMarketCur.moveToFirst();

			if (!checkMarketCur.isAfterLast()) {

				String cardName = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardname"));
				String cardNumber = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardnumber"));
				String cardShape = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardshape"));
				int newCardCardNumber = Integer.parseInt(cardNumber);


				if (x < 5) {

					firstAddCard(preferredDb, "human", cardName, newCardCardNumber, cardShape);

				} else if (x >= 5 && x < 10) {
					firstAddCard(preferredDb, "computer", cardName, newCardCardNumber, cardShape);

				} else if (x == 10) {
					String altCardShape = "none";
					String playedBy = "human";
					String viability = "1";
					firstAddOnBoardCard(preferredDb,"onboard", cardName, newCardCardNumber, cardShape, altCardShape, playedBy, viability);

					onb = newCardCardNumber;
				} else if (x > 10) {
					firstAddCard(preferredDb, "market", cardName, newCardCardNumber, cardShape);

				}
			}
			checkMarketCur.close();

		}

		// The first* replacement keeps this path on preferredDb as well.
		if (onb == 1 || onb == 2 || onb == 14 || onb == 20) {
			firstReplaceOnboardCardAfterSharing(preferredDb);
		}

	}


	/**
	 * Builds a map from Firebase paths to values describing a freshly dealt online game, reading
	 * card_names but writing no local table. The shuffle and positions match shareCards: the first
	 * five cards map to hShape, the next five to cShape, position 10 becomes details/onboardCard
	 * and the rest are marked market_card. Game details, the ActiveGamesList entry and the
	 * notification token flag are added after the loop, and the map is returned for the caller to
	 * write.
	 */
	public Map onlineCardShare(String gid, String gKey, String hShape, String cShape, String userToken, String p1, String p2) {
		SQLiteDatabase db = this.getWritableDatabase();
		String path2Games="Games/" + gKey + "/";
		String path2Details="Games/" + gKey + "/details/";
		String path2ActiveGames="ActiveGamesList/" + gid + "/";


		List listOfLists = new ArrayList();
		//THIS IS TO SHUFFLE THROUGH THE ENTIRE DATABASE RECORDS
		ArrayList theList = randomGen(56, 56);

		Map baseCard = new HashMap();


		for (int x = 0; x < theList.size(); x++) {
			String selectRandomCardQuery = "SELECT * FROM " + CARD_NAMES + "  WHERE id ='" + theList.get(x) + "'";
			Cursor checkMarketCur = db.rawQuery(selectRandomCardQuery, null);
			checkMarketCur.moveToFirst();

			if (!checkMarketCur.isAfterLast()) {

				String cardName = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardname"));
				String cardNumber = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardnumber"));
				String cardShape = checkMarketCur.getString(checkMarketCur.getColumnIndex("cardshape"));
				int newCardCardNumber = Integer.parseInt(cardNumber);


				if (x < 5) {
					// Each card name becomes a key under Games/gKey/ whose value is its owner's
					// key, e.g. Games/gKey/c5 mapped to hShape.
					baseCard.put(path2Games + cardName ,hShape);

				} else if (x >= 5 && x < 10) {
					baseCard.put(path2Games + cardName ,cShape);

				} else if (x == 10) {
					// Only the opening card's name is stored; unlike shareCards, no replacement is
					// made here for a 1, 2, 14 or 20 opener.
					baseCard.put(path2Details +  "onboardCard",cardName);


				} else if (x > 10) {
					baseCard.put(path2Games + cardName , "market_card");

				}
			}
			checkMarketCur.close();

		}

		// When this value reaches checksForHuman as altCardShape, any played card passes.
		baseCard.put(path2Details +  "altCardShape","any");
		baseCard.put(path2Details +  "wonBy","notSet");
		baseCard.put(path2Details +  "viability","true");
		baseCard.put(path2Details +  "/" + hShape,0);
		baseCard.put(path2Details +  "/" + cShape,0);
		// ServerValue.TIMESTAMP is a placeholder the Firebase server replaces with its own time
		// when the map is written, so these times come from the server clock, not the phone.
		baseCard.put(path2Details +  "lastPlayedTime", ServerValue.TIMESTAMP);
		baseCard.put(path2Details +  "now", ServerValue.TIMESTAMP);
		// The first turn is given to cShape.
		baseCard.put(path2Details +  "turn", cShape);
		baseCard.put(path2Details +  "startTime", ServerValue.TIMESTAMP);
		baseCard.put(path2ActiveGames +  "startTime", ServerValue.TIMESTAMP);
		baseCard.put(path2ActiveGames +  "name","Comp" + hShape + "Vrs" + cShape);
		baseCard.put(path2ActiveGames +  "Status","inplay");
		baseCard.put(path2ActiveGames +  "timer","10");

		baseCard.put("notifications/" + userToken + "/token",true);

		System.out.println("baseCard ::: " + baseCard);

		return baseCard;
	}

	// returns the last card played onto the board
	public List onBoardCard(){

		// Sorting by id descending with LIMIT 1 yields the most recently inserted board card as
		// [name, number, shape, playedby, viability, id, altcardshape]; an empty board gives an
		// empty list, and callers index into this fixed order.
		String selectLastAddedQuery =  "SELECT * FROM " + ONBOARD + " WHERE 1" + " ORDER BY id DESC ";
		selectLastAddedQuery += "LIMIT 1 ";


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor selectLastAddCur = db.rawQuery(selectLastAddedQuery, null);
		selectLastAddCur.moveToFirst();
		List onboardCard = new ArrayList();

		while(!selectLastAddCur.isAfterLast()){
			String cardName = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardname"));
			String cardNumber = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardnumber"));
			String cardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardshape"));
			String playedBy = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("playedby"));
			String viability = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("viability"));
			String id = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("id"));
			String altCardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("altcardshape"));



			onboardCard.add(cardName);
			onboardCard.add(cardNumber);
			onboardCard.add(cardShape);
			onboardCard.add(playedBy);
			onboardCard.add(viability);
			onboardCard.add(id);
			onboardCard.add(altCardShape);


			selectLastAddCur.moveToNext();
		}
		System.out.println(onboardCard + ">>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<");
		return onboardCard;
	}

	/**
	 * Returns every computer-hand row as [name, number, shape]; with no ORDER BY the order is
	 * whatever SQLite scans.
	 */
	public List computersCards(){

		String selectAllCardQuery =  "SELECT * FROM " + COMPUTER + " WHERE 1" ;

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor selectAllCardCur = db.rawQuery(selectAllCardQuery, null);
		selectAllCardCur.moveToFirst();

		List arrayOf15Lists = new ArrayList();


		while(!selectAllCardCur.isAfterLast()){

			//THIS LIST REPRESENTS ONE CARD
			List combinedCard = new ArrayList();

			String cardName = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardname"));
			String cardNumber = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardnumber"));
			String cardShape = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardshape"));

			combinedCard.add(cardName);
			combinedCard.add(cardNumber);
			combinedCard.add(cardShape);
			
			arrayOf15Lists.add(combinedCard);
			selectAllCardCur.moveToNext();
		}


		return arrayOf15Lists;
	}
	/**
	 * Same result layout as computersCards, read from the human table.
	 */
	public List humansCards(){

		String selectAllCardQuery =  "SELECT * FROM " + HUMAN + " WHERE 1" ;

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor selectAllCardCur = db.rawQuery(selectAllCardQuery, null);
		selectAllCardCur.moveToFirst();

		List arrayOf15Lists = new ArrayList();


		while(!selectAllCardCur.isAfterLast()){

			//THIS LIST REPRESENTS ONE CARD
			List combinedCard = new ArrayList();

			String cardName = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardname"));
			String cardNumber = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardnumber"));
			String cardShape = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardshape"));

			combinedCard.add(cardName);
			combinedCard.add(cardNumber);
			combinedCard.add(cardShape);

			arrayOf15Lists.add(combinedCard);
			selectAllCardCur.moveToNext();
		}


		return arrayOf15Lists;
	}
	//to truncate computer,human,onboard and market tables
	public void truncate(){

		// Deleting rows does not reset AUTOINCREMENT, so ids after a new deal keep climbing and
		// the highest-id rule for board and market still picks the newest card.
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(HUMAN, null, null);
		db.delete(COMPUTER, null, null);
		db.delete(ONBOARD, null, null);
		db.delete(MARKET, null, null);

	}

	/**
	 * Removes every news row; news_image rows are left in place.
	 */
	public void truncateNews(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(NEWS, null, null);
	}

	/**
	 * Validates an online play from card names alone: both cards are looked up in card_names
	 * rather than in a hand, and the alternative shape comes from the caller. The played name must
	 * exist there, because checksForHuman calls equals on the number and shape it finds. On a
	 * pass, checkHumanPlayedCardNo also flips the local users turn.
	 */
	public boolean firebaseHumanPlay(String playedCardName, String onBoardCardName, String altCardShape){
		System.out.println("humanPlay()");
		boolean checkHuman = false;

		String checkHumanPlayedCardNameQuery = "SELECT * FROM " + CARD_NAMES + " WHERE cardName='" + playedCardName + "'";


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor checkHPCardNameCur = db.rawQuery(checkHumanPlayedCardNameQuery, null);
		checkHPCardNameCur.moveToFirst();
		String playedCardNumber = null;
		String playedCardShape = null;

		if (!checkHPCardNameCur.isAfterLast()){

			String cardName = checkHPCardNameCur.getString(checkHPCardNameCur.getColumnIndex("cardname"));
			playedCardNumber = checkHPCardNameCur.getString(checkHPCardNameCur.getColumnIndex("cardnumber"));
			playedCardShape = checkHPCardNameCur.getString(checkHPCardNameCur.getColumnIndex("cardshape"));

		}

		System.out.println("humanPlay()");

		String checkBoardCardNameQuery = "SELECT * FROM " + CARD_NAMES + " WHERE cardName='" + onBoardCardName + "'";


		Cursor checkOBCardNameCur = db.rawQuery(checkBoardCardNameQuery, null);
		checkOBCardNameCur.moveToFirst();
		String boardCardName = null;
		String boardCardNumber = null;
		String boardCardShape = null;

		if (!checkOBCardNameCur.isAfterLast()){

			boardCardName = checkOBCardNameCur.getString(checkOBCardNameCur.getColumnIndex("cardname"));
			boardCardNumber = checkOBCardNameCur.getString(checkOBCardNameCur.getColumnIndex("cardnumber"));
			boardCardShape = checkOBCardNameCur.getString(checkOBCardNameCur.getColumnIndex("cardshape"));

		}
		System.out.println("........"+ boardCardName+"''''"+ boardCardNumber + ".////.." + boardCardShape + ">>>>" + altCardShape);
		if (checksForHuman(playedCardNumber, playedCardShape, boardCardNumber, boardCardShape, altCardShape)){
			checkHumanPlayedCardNo(playedCardNumber);
			checkHuman = true;

		} else {
			checkHuman = false;
			System.out.print("against");
		}
		return checkHuman;
	}

	/**
	 * Plays a card from the human hand when checksForHuman accepts it against the newest onboard
	 * row and that row's altcardshape. On success the card leaves human, a new onboard row is
	 * written with playedby human and the altCardShape argument, and checkHumanPlayedCardNo's turn
	 * rules apply; the result is 1 for a legal play, 0 otherwise. E.g. board c5 with alt none and
	 * a played t5 passes on the equal number 5.
	 */
	public int humanPlay(String cardName, String altCardShape){
		System.out.println("humanPlay()");
		boolean checkHuman = false;

		// cardName must name a card in the human table, because checksForHuman calls equals on the
		// played number and shape read here.
		String checkHumanPlayedCardNameQuery = "SELECT * FROM " + HUMAN + " WHERE cardName='" + cardName + "'";


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor checkHPCardNameCur = db.rawQuery(checkHumanPlayedCardNameQuery, null);
		checkHPCardNameCur.moveToFirst();
		String playedCardName = null;
		String playedCardNumber = null;
		String playedCardShape = null;

		if (!checkHPCardNameCur.isAfterLast()){

			 playedCardName = checkHPCardNameCur.getString(checkHPCardNameCur.getColumnIndex("cardname"));
			 playedCardNumber = checkHPCardNameCur.getString(checkHPCardNameCur.getColumnIndex("cardnumber"));
			 playedCardShape = checkHPCardNameCur.getString(checkHPCardNameCur.getColumnIndex("cardshape"));

		}
		String selectLastAddedQuery =  "SELECT * FROM " + ONBOARD + " ORDER BY id DESC ";
		selectLastAddedQuery += "LIMIT 1 ";


		Cursor selectLastAddCur = db.rawQuery(selectLastAddedQuery, null);
		selectLastAddCur.moveToFirst();
		String boardCardNumber = null;
		String boardCardShape = null;
		String boardAltCardShape = null;
		if (!selectLastAddCur.isAfterLast()){

			String boardCardName = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardname"));
			boardCardNumber = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardnumber"));
			boardCardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardshape"));
			boardAltCardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("altcardshape"));


			System.out.println("........"+ boardCardName+"''''"+ boardCardNumber + ".////.." + boardCardShape + ">>>>" + boardAltCardShape);
		}

		if (checksForHuman(playedCardNumber, playedCardShape, boardCardNumber, boardCardShape, boardAltCardShape)){
			// The delete comes before the insert, and both key on the card name, which is unique
			// within the 56-card deck.
			db.execSQL("DELETE FROM " + HUMAN + " WHERE cardName='" + cardName + "'");
			ContentValues cardDetails = new ContentValues();
			cardDetails.put("visible", "1");
			cardDetails.put("cardname", playedCardName);
			cardDetails.put("cardnumber", playedCardNumber);
			cardDetails.put("cardshape", playedCardShape);
			// SQLite column names are case-insensitive, so the key altCardShape fills the
			// altcardshape column.
			cardDetails.put("altCardShape", altCardShape);
			cardDetails.put("playedby", "human");
			cardDetails.put("viability", "1");





			db.insert(ONBOARD, null, cardDetails);
			checkHuman = true;
			checkHumanPlayedCardNo(playedCardNumber);
		} else {
			checkHuman = false;
			System.out.print("against");
		}
		return checkHuman ? 1 : 0;
	}

	/**
	 * Looks up any card's number by name in card_names and returns it as a string, or null when
	 * the name is unknown.
	 */
	public String FirebasecheckHumanPlayedCardNo(String playedCardName) {
		System.out.println("FirebasecheckHumanPlayedCardNo()");
		String humanPlayedCardNumber = null;
		String checkHumanPlayedCardNoQuery = "SELECT * FROM " + CARD_NAMES + " WHERE cardName='" + playedCardName + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor checkHPCardNoCur = db.rawQuery(checkHumanPlayedCardNoQuery, null);
		checkHPCardNoCur.moveToFirst();

		if (!checkHPCardNoCur.isAfterLast()){

			 humanPlayedCardNumber = checkHPCardNoCur.getString(checkHPCardNoCur.getColumnIndex("cardnumber"));

		}
		return humanPlayedCardNumber;
	}public String FirebasecheckBoardCardNo(String playedCardName) {
		// Same card_names lookup as FirebasecheckHumanPlayedCardNo, returning the given card's
		// number or null.
		System.out.println("FirebasecheckHumanPlayedCardNo()");
		String humanPlayedCardNumber = null;
		String checkHumanPlayedCardNoQuery = "SELECT * FROM " + CARD_NAMES + " WHERE cardName='" + playedCardName + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor checkHPCardNoCur = db.rawQuery(checkHumanPlayedCardNoQuery, null);
		checkHPCardNoCur.moveToFirst();

		if (!checkHPCardNoCur.isAfterLast()){
			 humanPlayedCardNumber = checkHPCardNoCur.getString(checkHPCardNoCur.getColumnIndex("cardnumber"));

		}

		return humanPlayedCardNumber;
	}
	
	/**
	 * A play passes when any of five tests holds: same number as the board card, same shape, a
	 * played number of 20, a played shape equal to altCardShape, or altCardShape equal to "any" in
	 * any letter case. E.g. 7 star on board 7 circle passes on number, and 13 star on 7 circle
	 * fails with alt "none" but passes with alt "star". The played number and shape must be
	 * non-null, and altCardShape too whenever the first four tests fail.
	 */
	public boolean checksForHuman(String playedCardNumber, String playedCardShape, String boardCardNumber, String boardCardShape, String altCardShape) {
		System.out.println("checksForHuman()");
		boolean pass = false;
		
		if (playedCardNumber.equals(boardCardNumber) || playedCardShape.equals(boardCardShape) || playedCardNumber.equals("20") || playedCardShape.equals(altCardShape) || altCardShape.equalsIgnoreCase("any") ) {
			pass = true;

			System.out.println("checksForHuman passe");
			System.out.println(">>>>>>>>>checksForHuman success" + playedCardNumber + ":" + boardCardNumber + ":" + playedCardShape + ":" + boardCardShape + ":" +altCardShape);

		} else  {
			pass = false;
			System.out.println(">>>>>>>>>checksForHuman FAILED" + playedCardNumber + ":" + boardCardNumber + ":" + playedCardShape + ":" + boardCardShape + ":" +altCardShape);
		}
	
		return pass;
	}

	// cards 1, 2 and 14 keep the turn with the human
	public void checkHumanPlayedCardNo(String cardNo) {
		// Every other number, 20 included, hands the turn to the system by setting its turn to 1
		// before clearing the human's; cardNo must not be null.
		System.out.println("checkHumanPlayedCardNo()");
	
		if (!cardNo.equals("1") && !cardNo.equals("2") && !cardNo.equals("14")) {
			switchTurns("system", 1);
			switchTurns("human", 0);
		}

	}
	//it checks the user who's turn is 1.
	public String checkTurn() {

		// Returns the username of the first users row with turn 1, or null when no row has it; at
		// install the human row holds it.
		String returnedUser = null;

		String switchTurnQuery = "SELECT * FROM " + USERS + " WHERE turn='1'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(switchTurnQuery, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			String user = cursor.getString(cursor.getColumnIndex("username"));


			returnedUser = user;

		}


		return returnedUser;
	}
	/**
	 * Sets one user's turn; every call in this class comes in a pair that leaves one user at 1 and
	 * the other at 0, which checkTurn needs since it returns only the first match.
	 */
	public void switchTurns(String user, int turn) {

		SQLiteDatabase db = this.getWritableDatabase();
		String switchHumanTurnUpdate = "UPDATE " + USERS + " SET turn='" + turn +"' WHERE username='"+ user + "'";
		db.execSQL(switchHumanTurnUpdate);
		
	}




	//selects the altcardshape of the last card played
	public String getAltCardName() {
		// Returns altcardshape of the newest onboard row, or null on an empty board.
		System.out.println("getAltCardName() was called");
		String altCardShape = null;
		String selectLastAddedQuery =  "SELECT * FROM " + ONBOARD + " ORDER BY id DESC ";
		selectLastAddedQuery += "LIMIT 1 ";


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor  selectLastAddCur = db.rawQuery(selectLastAddedQuery, null);
		selectLastAddCur.moveToFirst();


		if(!selectLastAddCur.isAfterLast()) {
			altCardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("altcardshape"));

		}
		return altCardShape;
	}


	// returns 2 when the computer had to go to market, 1 otherwise
	public int pcPlay() {
		// Reads the newest board card, gathers the computer cards that match it, and either plays
		// one through pcPlayIfs or draws from the market and passes the turn. Unlike
		// checksForHuman, this filter has no case for an alternative shape of "any".
		System.out.println("pcPlay() was called");

		String boardCardNumber = null;
		String boardCardShape = null;
		String altShape = null;

		String selectLastAddedQuery =  "SELECT * FROM " + ONBOARD + " ORDER BY id DESC ";
		selectLastAddedQuery += "LIMIT 1 ";


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor selectLastAddCur = db.rawQuery(selectLastAddedQuery, null);
		selectLastAddCur.moveToFirst();


		if(!selectLastAddCur.isAfterLast()) {

			 String boardCardName = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardname"));
			 boardCardNumber = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardnumber"));
			 boardCardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardshape"));
			 altShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("altcardshape"));


		}


		//THIS IS GOT FROM COMP TABLE
		List allComputer = new ArrayList();
		List secondList = new ArrayList();
		//number and shape of every computer card that matches the onBoard card
		List viableCards = new ArrayList();
		String compSelect = "SELECT * FROM " + COMPUTER;
		Cursor Cur = db.rawQuery(compSelect, null);
		Cur.moveToFirst();


		//add item from the onBoard before looping through computer
		secondList.add(boardCardShape);
		secondList.add(boardCardNumber);
		secondList.add(altShape);

		// allComputer[0] is [board shape, board number, alt shape]; pcPlayIfs reads these by
		// position.
		allComputer.add(secondList);
		while (!Cur.isAfterLast()){


			String compCardName =  Cur.getString(Cur.getColumnIndex("cardname"));
			String compCardNumber = Cur.getString( Cur.getColumnIndex("cardnumber"));
			String compCardShape = Cur.getString( Cur.getColumnIndex("cardshape"));

			//filter method to check for eligible cards
			if (compCardNumber.equals(boardCardNumber) || compCardShape.equals(boardCardShape) || compCardNumber.equals("20") || compCardShape.equals(altShape) ) {
				// A card matches on number, shape, whot number 20 or the alternative shape, and
				// its number then shape are appended to one flat list, e.g. ["7", "star", "20",
				// "whot"].
				viableCards.add(compCardNumber);
				viableCards.add(compCardShape);

			}

			// The same viableCards object is added once per computer card, so every entry from
			// index 1 on is that one list and pcPlayIfs only reads index 1. With an empty hand
			// nothing is added, but then viableCards is empty and the market branch runs instead.
			allComputer.add(viableCards);
			Cur.moveToNext();
		}
		int result = 1;
		//check if filter method has added matches to the onBoardCard
		if(viableCards.size()>=1){
			//if the computer has a match...run pcPlayIfs method
			pcPlayIfs(allComputer);


		}
		//if no matches..run goMarketPc
		else {
			System.out.println("secondList.size()");
			// Drawing ends the computer's move, so the turn goes back to the human.
			goMarketPc();
			switchTurns("human", 1);
			switchTurns("system", 0);
			result = 2;
		}

		return result;
	}
	
	/**
	 * Picks the computer's card by a fixed priority: alternative shape, then a 2, a 14, a 1, the
	 * board shape, the board number, and last a whot. viableCards mixes numbers and shapes, so
	 * each contains test finds a value anywhere in it. Turns differ per branch: after a 1 the turn
	 * is not switched, and after a shape play chooseFromPcWhereShape switches unless the chosen
	 * card is a 1.
	 */
	public void pcPlayIfs(List allComputer){
		System.out.println("pcPlayIfs");
		List viableCards = (List) allComputer.get(1);
		List first = (List) allComputer.get(0);
		String boardCardShape = (String) first.get(0);
		String boardCardNumber = (String) first.get(1);
		String altShape = (String) first.get(2);
		System.out.println("contains viableCards:" + allComputer);

		// altShape only matches when it names a shape held by a viable card; "none" and null never
		// appear in viableCards.
		if (viableCards.contains(altShape)){
			int x = viableCards.indexOf(altShape);
			String v = (String) viableCards.get(x);
			System.out.println("viableCards.indexOf alt::" + v);
			chooseFromPcWhereShape_deleteFromPcInsertIntoBoard(altShape);

		}else if (viableCards.contains("2")) {
			int x = viableCards.indexOf("2");
			String v = (String) viableCards.get(x);
			System.out.println("viableCards.indexOf 2::" + v);
			// Passing boardCardShape prefers a 2 of the board's shape; chooseFromPcWhereNo falls
			// back to any 2 when none has it.
			chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("2", boardCardShape);
			switchTurns("human", 1);
			switchTurns("system", 0);
		}else if (viableCards.contains("14")) {
			int x = viableCards.indexOf("14");
			String v = (String) viableCards.get(x);
			System.out.println("viableCards.indexOf 14::" + v);
			chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("14", boardCardShape);
			switchTurns("human", 1);
			switchTurns("system", 0);
		}else if (viableCards.contains("1")) {
			int x = viableCards.indexOf("1");
			String v = (String) viableCards.get(x);
			System.out.println("viableCards.indexOf 1::" + v);
			// No switchTurns follows a 1, so the system keeps the move.
			chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("1", boardCardShape);
		} else if (viableCards.contains(boardCardShape)){
			int x = viableCards.indexOf(boardCardShape);
			String v = (String) viableCards.get(x);
			chooseFromPcWhereShape_deleteFromPcInsertIntoBoard(boardCardShape);

		} else if (viableCards.contains(boardCardNumber)){
			int x = viableCards.indexOf(boardCardNumber);
			String v = (String) viableCards.get(x);
			chooseFromPcWhereNo_deleteFromPcInsertIntoBoard(boardCardNumber, boardCardShape);
			switchTurns("human", 1);
			switchTurns("system", 0);

		}else if (viableCards.contains("20")) {
			int x = viableCards.indexOf("20");
			String v = (String) viableCards.get(x);
			// A null shape becomes cardshape='null' in the first lookup, which matches nothing, so
			// the fallback picks the first whot by number alone.
			chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("20", null);
			switchTurns("human", 1);
			switchTurns("system", 0);
		}

	}


	// plays the computer card with this number, preferring one of the given shape
	public void chooseFromPcWhereNo_deleteFromPcInsertIntoBoard(String No, String Shape){
		// Runs up to two LIMIT 1 lookups, number and shape first and then number only; if both
		// find nothing, no card moves. Turn switching is left to the caller.
		List only1 = new ArrayList();

		String selectFromPC = "SELECT * FROM " + COMPUTER + " WHERE cardnumber='"+  No + "' AND cardshape='" + Shape + "'";
		selectFromPC += " LIMIT 1";
		String compCardNumber = null;
		String compCardShape = null;
		String compCardName = null;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor Cur = db.rawQuery(selectFromPC, null);
		Cur.moveToFirst();


		if (!Cur.isAfterLast()){

			compCardName = Cur.getString(Cur.getColumnIndex("cardname"));
			compCardNumber = Cur.getString(Cur.getColumnIndex("cardnumber"));
			compCardShape = Cur.getString(Cur.getColumnIndex("cardshape"));

			only1.add(compCardName);

		}
		//check if arrayList for with 1/more items
		if (only1.size() > 0 ) {


			deleteFromPcInsertIntoBoard(compCardName, compCardShape, compCardNumber);






		}else {


			String selectFromPC2 = "SELECT * FROM " + COMPUTER + " WHERE cardnumber='"+  No + "'";
			selectFromPC2 += " LIMIT 1";

			SQLiteDatabase db2 = this.getWritableDatabase();
			Cursor cur2 = db2.rawQuery(selectFromPC2, null);
			cur2.moveToFirst();

			if (!cur2.isAfterLast()) {

				String compCardName2 = cur2.getString(cur2.getColumnIndex("cardname"));
				String compCardNumber2 = cur2.getString(cur2.getColumnIndex("cardnumber"));
				String compCardShape2 = cur2.getString(cur2.getColumnIndex("cardshape"));
				deleteFromPcInsertIntoBoard(compCardName2, compCardShape2, compCardNumber2);

			}
		}
	}


	/**
	 * Moves one card from the computer hand onto the board as a system play with altcardshape none
	 * and viability 1. The argument order is name, shape, number.
	 */
	public void deleteFromPcInsertIntoBoard(String cardName, String cardShape, String cardNumber){


		String deleteFromPc = "DELETE FROM " + COMPUTER + " WHERE cardname='" + cardName + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteFromPc);


		ContentValues compCards = new ContentValues();
		compCards.put("visible", "1");
		compCards.put("cardname", cardName);
		compCards.put("cardnumber", cardNumber);
		compCards.put("cardshape", cardShape);
		compCards.put("altcardshape", "none");
		compCards.put("playedby", "system");
		compCards.put("viability", "1");
		db.insert(ONBOARD, null, compCards);


	}

	/**
	 * Plays the first computer card of the given shape and then switches the turn to the human
	 * unless that card is a 1, which keeps the move with the system. If no card has that shape,
	 * nothing changes.
	 */
	public void chooseFromPcWhereShape_deleteFromPcInsertIntoBoard(String cardShape){


		String selectFromPCWhere = "SELECT * FROM " + COMPUTER + " WHERE cardShape='"+  cardShape + "'";
		selectFromPCWhere += " LIMIT 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery(selectFromPCWhere, null);
		cur.moveToFirst();






		if (!cur.isAfterLast()) {

			String compCardName = cur.getString(cur.getColumnIndex("cardname"));
			String compCardNumber = cur.getString(cur.getColumnIndex("cardnumber"));
			String compCardShape = cur.getString(cur.getColumnIndex("cardshape"));
			deleteFromPcInsertIntoBoard(compCardName, compCardShape, compCardNumber);
			if (!compCardNumber.equals("1")) {
				switchTurns("human", 1);
				switchTurns("system", 0);
			}
		}
	}

	/**
	 * Moves the top market card (highest id) into the computer hand, then lets ifLessThan2 top the
	 * market up; the turn is switched by pcPlay, not here.
	 */
	public void goMarketPc() {
		System.out.println("goMarketPc()");
		String selectLastAddedQuery =  "SELECT * FROM " + MARKET + "  ORDER BY id DESC ";
		selectLastAddedQuery += "LIMIT 1 ";

		String cardName = null, cardNumber = null, cardShape = null;
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor  MarketCur = db.rawQuery(selectLastAddedQuery, null);
		MarketCur.moveToFirst();


		if(!MarketCur.isAfterLast()) {

			cardName = MarketCur.getString(MarketCur.getColumnIndex("cardname"));
			cardNumber = MarketCur.getString(MarketCur.getColumnIndex("cardnumber"));
			cardShape = MarketCur.getString(MarketCur.getColumnIndex("cardshape"));
		}
		// The delete keys on the name just read, and the insert writes the same values into the
		// computer hand, so the card is moved rather than copied.
		db.execSQL("DELETE FROM " + MARKET + " WHERE cardname='" + cardName + "'");
		ContentValues marketCards = new ContentValues();
		marketCards.put("visible", "1");
		marketCards.put("cardname", cardName);
		marketCards.put("cardnumber", cardNumber);
		marketCards.put("cardshape", cardShape);
		db.insert(COMPUTER, null, marketCards);

		// A draw can drop the market below 3, so the refill check runs after every draw.
		ifLessThan2();

	}

	/**
	 * Takes a market card whose number is not 1, 2, 14 or 20 and inserts it as a new onboard row
	 * played by the system, covering a special opening card. With no ORDER BY, which qualifying
	 * card is taken depends on SQLite's scan order, not on the market's draw order.
	 */
	public void replaceOnboardCardAfterSharing() {


		String selectLastAddedQuery =  "SELECT * FROM " + MARKET + "  " +
				"WHERE cardnumber!='" + "1' AND cardnumber!='2'" +
				" AND cardnumber!='14' AND cardnumber!='20'";
		selectLastAddedQuery += "LIMIT 1 ";

		String cardName = null, cardNumber = null, cardShape = null;
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor  MarketCur = db.rawQuery(selectLastAddedQuery, null);
		MarketCur.moveToFirst();


		if(!MarketCur.isAfterLast()) {

			cardName = MarketCur.getString(MarketCur.getColumnIndex("cardname"));
			cardNumber = MarketCur.getString(MarketCur.getColumnIndex("cardnumber"));
			cardShape = MarketCur.getString(MarketCur.getColumnIndex("cardshape"));
		}

		db.execSQL("DELETE FROM " + MARKET + " WHERE cardname='" + cardName + "'");
		ContentValues marketCards = new ContentValues();
		marketCards.put("visible", "1");
		marketCards.put("cardname", cardName);
		marketCards.put("cardnumber", cardNumber);
		marketCards.put("cardshape", cardShape);
		marketCards.put("altcardshape", "none");
		marketCards.put("playedby", "system");
		marketCards.put("viability", "1");
		db.insert(ONBOARD, null, marketCards);

	}


	//Same as replaceOnboardCardAfterSharing above but works on the database passed in
	public void firstReplaceOnboardCardAfterSharing(SQLiteDatabase passedDb) {


		// passedDb is the database onCreate is building, so no connection is opened here.
		String selectLastAddedQuery =  "SELECT * FROM " + MARKET + "  " +
				"WHERE cardnumber!='" + "1' AND cardnumber!='2'" +
				" AND cardnumber!='14' AND cardnumber!='20'";
		selectLastAddedQuery += "LIMIT 1 ";

		String cardName = null, cardNumber = null, cardShape = null;

		Cursor  MarketCur = passedDb.rawQuery(selectLastAddedQuery, null);
		MarketCur.moveToFirst();


		if(!MarketCur.isAfterLast()) {

			cardName = MarketCur.getString(MarketCur.getColumnIndex("cardname"));
			cardNumber = MarketCur.getString(MarketCur.getColumnIndex("cardnumber"));
			cardShape = MarketCur.getString(MarketCur.getColumnIndex("cardshape"));
		}

		passedDb.execSQL("DELETE FROM " + MARKET + " WHERE cardname='" + cardName + "'");
		ContentValues marketCards = new ContentValues();
		marketCards.put("visible", "1");
		marketCards.put("cardname", cardName);
		marketCards.put("cardnumber", cardNumber);
		marketCards.put("cardshape", cardShape);
		marketCards.put("altcardshape", "none");
		marketCards.put("playedby", "system");
		marketCards.put("viability", "1");
		passedDb.insert(ONBOARD, null, marketCards);

	}
	/**
	 * Same move as goMarketPc, into the human hand; the turn is not changed here.
	 */
	public void goMarketHuman() {
		System.out.println("goMarketPc()");
		String selectLastAddedQuery =  "SELECT * FROM " + MARKET + "  ORDER BY id DESC ";
		selectLastAddedQuery += "LIMIT 1 ";
		String cardName = null, cardNumber = null, cardShape = null;
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor  MarketCur = db.rawQuery(selectLastAddedQuery, null);
		MarketCur.moveToFirst();
		
		
		if(!MarketCur.isAfterLast()) {
			
			cardName = MarketCur.getString(MarketCur.getColumnIndex("cardname"));
			cardNumber = MarketCur.getString(MarketCur.getColumnIndex("cardnumber"));
			cardShape = MarketCur.getString(MarketCur.getColumnIndex("cardshape"));
		}
		db.execSQL("DELETE FROM " + MARKET + " WHERE cardname='" + cardName + "'");
		ContentValues marketCards = new ContentValues();
		marketCards.put("visible", "1");
		marketCards.put("cardname", cardName);
		marketCards.put("cardnumber", cardNumber);
		marketCards.put("cardshape", cardShape);
		db.insert(HUMAN, null, marketCards);
		
		ifLessThan2();
		
		
	}	
	
	//function to select from top of the market
	public List marketSelect(){
		// Reads without removing and uses the same highest-id order as the goMarket methods, so it
		// shows the card the next draw will take; an empty market gives an empty list.
		System.out.println("marketSelect()");
		List first = new ArrayList();
		String selectAddedQuery =  "SELECT * FROM " + MARKET + " ORDER BY id DESC ";
		selectAddedQuery += " LIMIT 1 ";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor selectCur = db.rawQuery(selectAddedQuery, null);
		selectCur.moveToFirst();

		if(!selectCur.isAfterLast()) {

			String cardName = selectCur.getString(selectCur.getColumnIndex("cardname"));
			String cardNumber = selectCur.getString(selectCur.getColumnIndex("cardnumber"));
			String cardShape = selectCur.getString(selectCur.getColumnIndex("cardshape"));

			first.add(cardName);
			first.add(cardNumber);
			first.add(cardShape);


		}

		return first;
	}



	/**
	 * Draws two cards into the human hand. Each goMarketHuman already ends with ifLessThan2, so
	 * this third check only acts if the market is still below 3.
	 */
	public void pick2() {
		
		goMarketHuman();
		goMarketHuman();
		ifLessThan2();
		
	 }
	




	/**
	 * Records the shape chosen for the board row with this id and sets its viability to 0 in the
	 * same statement.
	 */
	public void updateAltCardShape(String altCardShape, String id) {
		System.out.println(">>>>>>>>>>>>>updateAltCardShape()");
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + ONBOARD + " SET " + "altCardShape='" + altCardShape + "',viability='" + "0" + "' " + "WHERE id='" + id + "'");
		
	}

	// returns the shape of a non-whot computer card, or "star"
	public String  selectFromPcWhereNot20() {
		// LIMIT 1 leaves at most one shape in the list, so the result is the first non-whot card's
		// shape, or "star" when the hand holds only whot cards or nothing.
		String selectAllCardQuery =  "SELECT * FROM " + COMPUTER + " WHERE cardnumber!='" + 20 + "'" ;
		selectAllCardQuery += " LIMIT 1";
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor selectAllCardCur = db.rawQuery(selectAllCardQuery, null);
		selectAllCardCur.moveToFirst();
		List arrayOfNotWhot = new ArrayList();
		while(!selectAllCardCur.isAfterLast()){



			String cardShape = selectAllCardCur.getString(selectAllCardCur.getColumnIndex("cardshape"));

			arrayOfNotWhot.add(cardShape);
			selectAllCardCur.moveToNext();
		}
		String shape = "star";
		if(!arrayOfNotWhot.contains("star") && arrayOfNotWhot.size() >= 1){
			shape = (String) arrayOfNotWhot.get(0);
		}
		return shape;
	}

	//this method updates the viability of that particular card from 1 to 0
	public void updateViability(String cardId) {
		// Same viability change as updateAltCardShape, leaving altcardshape untouched.
		System.out.println("updateAltCardShape()");
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + ONBOARD + " SET " +  "viability='" + "0" + "' " + "WHERE id='" + cardId + "'");

	}

	/**
	 * Counts market rows by walking the cursor; the result equals the row count, 0 when empty.
	 */
	public int noOfMarketLeft() {
		System.out.println("noOfMarketLeft()");
		SQLiteDatabase db = this.getWritableDatabase();

		List marketCount = new ArrayList();
		String selectQuery = "SELECT * FROM " + MARKET;
		Cursor marketCur = db.rawQuery(selectQuery, null);
		marketCur.moveToFirst();
		int marketSize = 0;

		while(!marketCur.isAfterLast()) {
			
			 String cardName = marketCur.getString(marketCur.getColumnIndex("cardname"));
			 marketCount.add(cardName);
			 marketSize = marketCount.size();
		marketCur.moveToNext(); }

		return marketSize;



	}

	/**
	 * Reads noOfOnBoardCards() minus one rows: 6 board cards give LIMIT 5, 1 gives LIMIT 0 and an
	 * empty list, and 0 gives LIMIT -1, which SQLite treats as no limit on an empty table. With no
	 * ORDER BY, which row is left out follows SQLite's scan order.
	 */
	public List arrayListOfTheBoardCardMinusOne() {
		int noOfCards = noOfOnBoardCards();
		int leaveOne = noOfCards - 1;
		System.out.println("selectAllFromPlayedCards()");
		System.out.println("noOfOnBoardCards : " + noOfOnBoardCards());
		System.out.println("leaveOne : " + leaveOne);
		String selectLastAddedQuery =  "SELECT * FROM " + ONBOARD + " LIMIT " + leaveOne;


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor  selectLastAddCur = db.rawQuery(selectLastAddedQuery, null);
		selectLastAddCur.moveToFirst();


		List arrayOfLists = new ArrayList();
		while(!selectLastAddCur.isAfterLast()) {

			//THIS LIST REPRESENTS ONE CARD
			List combinedCard = new ArrayList();
			//COLLECT DATA FROM EACH FIELD FROM THE DATABASE FOR EACH CARD
			String cardName = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardname"));
			String cardNumber = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardnumber"));
			String cardShape = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("cardshape"));


			combinedCard.add(cardName);
			combinedCard.add(cardNumber);
			combinedCard.add(cardShape);

			arrayOfLists.add(combinedCard);
			selectLastAddCur.moveToNext();
		}

		return arrayOfLists;

	}

	/**
	 * Counts onboard rows by walking the cursor; arrayListOfTheBoardCardMinusOne derives its LIMIT
	 * from this.
	 */
	public int noOfOnBoardCards() {
		System.out.println("noOfOnBoardCards()");
		SQLiteDatabase db = this.getWritableDatabase();

		List onBoardCount = new ArrayList();
		String selectQuery = "SELECT * FROM " + ONBOARD;
		Cursor onBoardCur = db.rawQuery(selectQuery, null);
		onBoardCur.moveToFirst();
		int onBoardSize = 0;

		while(!onBoardCur.isAfterLast()) {

			String cardName = onBoardCur.getString(onBoardCur.getColumnIndex("cardname"));
			onBoardCount.add(cardName);
			onBoardSize = onBoardCount.size();
			onBoardCur.moveToNext(); }

		return onBoardSize;



	}

	/**
	 * Counts the human hand by walking the cursor.
	 */
	public int noOfHumanCardsLeft() {
		System.out.println("noOfHumanCardsLeft()");
		SQLiteDatabase db = this.getWritableDatabase();

		List humanCount = new ArrayList();
		String selectQuery = "SELECT * FROM " + HUMAN;
		Cursor humanCur = db.rawQuery(selectQuery, null);
		humanCur.moveToFirst();
		
		int humanSize = 0;

		while(!humanCur.isAfterLast()) {

			String cardName = humanCur.getString(humanCur.getColumnIndex("cardname"));
			humanCount.add(cardName);
			humanSize = humanCount.size();
			humanCur.moveToNext(); }

		return humanSize;

	}
	/**
	 * Counts the computer hand by walking the cursor.
	 */
	public int noOfPcCardsLeft() {
		System.out.println("noOfPcCardsLeft()");
		SQLiteDatabase db = this.getWritableDatabase();

		List computerCount = new ArrayList();
		String selectQuery = "SELECT * FROM " + COMPUTER;
		Cursor computerCur = db.rawQuery(selectQuery, null);
		computerCur.moveToFirst();
		int computerSize = 0;

		while(!computerCur.isAfterLast()) {
			
			 String cardName = computerCur.getString(computerCur.getColumnIndex("cardname"));
			 computerCount.add(cardName);
			 computerSize = computerCount.size();
			 computerCur.moveToNext(); }

		return computerSize;



	}
	/**
	 * Deletes the chat row with this id; being an int, it goes into the SQL unquoted.
	 */
	public void deleteFromAChat(int id){


		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + CHAT + " WHERE id=" +id;
		db.execSQL(sql);
		System.out.println("delt" + sql);
	}


	/**
	 * Returns the played cards picked by arrayListOfTheBoardCardMinusOne to the market in random
	 * order. randomGen(n, n) is a shuffle of 1..n, and each value minus one indexes onBoardCards,
	 * so every card moves exactly once. E.g. three cards and [2, 3, 1] insert cards 1, 2, then 0,
	 * and since draws take the highest id, card 0 is drawn first.
	 */
	public void removeFromPlayedCardsAndInsertIntoMarket() {
		List onBoardCards = arrayListOfTheBoardCardMinusOne();
		int onBoardSize = onBoardCards.size();
		List randomSelection = randomGen(onBoardSize, onBoardSize);
		//use for loop to check into the randomSelection to see which index to remove items from onBoardCards
		for (int i = 0; i < onBoardSize; i++ ) {
			//user the returned int fom randomSelection to select and remove items from onBoardCards in the for loop
			int choice = (int) randomSelection.get(i) - 1;
			List newCard = (List) onBoardCards.get(choice);
			String cardName = (String) newCard.get(0);
			String cardNumber = (String) newCard.get(1);
			String cardShape = (String) newCard.get(2);

			System.out.println(cardName);

			ContentValues marketCards = new ContentValues();
			marketCards.put("visible", "1");
			marketCards.put("cardname", cardName);
			marketCards.put("cardnumber", cardNumber);
			marketCards.put("cardshape", cardShape);
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(MARKET, null, marketCards);

			// Deleting by name removes the one onboard row for that card, since names are unique
			// in the deck.
			db.execSQL("DELETE FROM " + ONBOARD + " WHERE cardName='" + cardName + "'");

		}
	}

	/**
	 * Refills when fewer than 3 market cards remain: with 2 left the played cards go back, with 3
	 * nothing changes.
	 */
	public void ifLessThan2() {
		int marketSize = noOfMarketLeft();

		if (marketSize < 3) {
			removeFromPlayedCardsAndInsertIntoMarket();
		}
	}

	/**
	 * Inserts a message only when its refId is not stored yet; a repeated refId is just printed,
	 * so replaying the same messages adds no duplicates.
	 */
	public void insertMessages(int refId, String sentBy, String sentTo, String winEvent, String body) {

		String checkRef = "SELECT * FROM " + MESSAGES + " WHERE refId='" + refId + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(checkRef, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int getRef = cursor.getInt(cursor.getColumnIndex("refId"));
			
			System.out.println(">>>>>>>>>>>>..getRef" + getRef);
			
		// the refId exists already
			
			} else {
			
			ContentValues newMessages = new ContentValues();
			
			newMessages.put("visible", "1");
			newMessages.put("refId", refId);
			newMessages.put("sentBy", sentBy);
			newMessages.put("sentTo", sentTo);
			newMessages.put("winEvent", winEvent);
			newMessages.put("body", body);
			
			db.insert(MESSAGES, null, newMessages);
		
		}
	}

	/**
	 * Sets winEvent on every message sent to this recipient, not only the latest.
	 */
	public void updateMessageEvent(String sentTo, String winEvent){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + MESSAGES + " SET " + "winEvent='" + winEvent + "'" +  " WHERE sentTo='" +sentTo +"'");
	}
	
	
	//returns the refId of the latest message not sent by the given user, or 1
	public int selectRead(String byUs){
		// Sorting by id descending with LIMIT 1 makes the loop run at most once.
		int latestRefId = 1;
		
		String selectReadQuery = "SELECT * FROM " + MESSAGES + " WHERE sentBy !='" + byUs + "' ";
		selectReadQuery +=  " ORDER BY id DESC ";
		selectReadQuery += "LIMIT 1 ";		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor selectReadCur = db.rawQuery(selectReadQuery, null);
		selectReadCur.moveToFirst();
		while (!selectReadCur.isAfterLast()){
			
			int id = selectReadCur.getInt(selectReadCur.getColumnIndex("refId"));
			latestRefId = id;
			selectReadCur.moveToNext();
		}
		
		return latestRefId;
		
	}
	
	/**
	 * Runs the same query as selectRead and returns the same refId, or 1 when none matches; no row
	 * is updated.
	 */
	public int updateReadVisibilityToZero (String byUs){
		int latestRefId = 1;
		String selectReadQuery = "SELECT * FROM " + MESSAGES + " WHERE sentBy !='" + byUs + "' ";
		selectReadQuery +=  " ORDER BY id DESC ";
		selectReadQuery += "LIMIT 1 ";		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor selectReadCur = db.rawQuery(selectReadQuery, null);
		selectReadCur.moveToFirst();
		while (!selectReadCur.isAfterLast()){
			
			int id = selectReadCur.getInt(selectReadCur.getColumnIndex("refId"));
			latestRefId = id;
			
			
			selectReadCur.moveToNext();
		}
		
		return latestRefId;
		
	}
	/**
	 * Returns [id, sender, messages, type] for the first board_u or buzz chat row addressed to
	 * receiver, or an empty list; the type argument is not part of the filter.
	 */
	public List selectFromChatWhereReceiverAndType(String receiver, String type) {

		List myList = new ArrayList();
		String selectQuery =  "SELECT * FROM " + CHAT + "  " +
				"WHERE (type ='board_u'";
		// The parentheses make the receiver test apply to both types; without them a buzz row for
		// any receiver would match.
		selectQuery += " OR type='buzz')";
		selectQuery +=  " AND receiver='" + receiver + "'";

		selectQuery += " LIMIT 1 ";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);
		cur.moveToFirst();

		while (!cur.isAfterLast()){

			int id = cur.getInt(cur.getColumnIndex("id"));
			String messages = cur.getString(cur.getColumnIndex("messages"));
			String sender = cur.getString(cur.getColumnIndex("sender"));
			String archType = cur.getString(cur.getColumnIndex("type"));

					//assign the values

			myList.add(id);
			myList.add(sender);
			myList.add(messages);
			myList.add(archType);



			cur.moveToNext();
		}
		return myList;

	}
	/**
	 * Returns every news row, newest id first and regardless of its saved value, as JSON text with
	 * id, refId, site and headline.
	 */
	public List selectSavedItems(){
		
	
		List mySavedNewsList = new ArrayList();
		
		
		String selectQuery =  "SELECT * FROM news order by id desc";
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cur = db.rawQuery(selectQuery, null);
		cur.moveToFirst();
		
		
		while (!cur.isAfterLast()){
		
			int id = cur.getInt(cur.getColumnIndex("id"));
			String refId = cur.getString(cur.getColumnIndex("refId"));
			String headline = cur.getString(cur.getColumnIndex("headline"));
			String site = cur.getString(cur.getColumnIndex("site"));
			
			String json = "{";
			
			json += "\"" + "id" + "\":\"" + id + "\","; 
			json += "\"" + "refId" + "\":\"" + refId + "\","; 
			json += "\"" + "site" + "\":\"" + site + "\","; 
			json += "\"" + "headline" + "\":\"" + headline + "\"";
			
			json += "}";
			
			
			mySavedNewsList.add(json);
			
			cur.moveToNext();
			}
		return mySavedNewsList;
	}
	
	//DELETE FROM CHAT WHERE THE ROW ID IS NOT THE ID PASSED
	public void emptyChat(String passedChatId){
		// The chat table therefore keeps at most that one row, across all chats.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + CHAT + " WHERE id !='" + passedChatId +"'";
		db.execSQL(sql);
	}

	/**
	 * Overwrites delete_time on every last_delete row with this chat_id.
	 */
	public void updateDeleteTime(String chat_id, String newdtime){
		System.out.println("updateDeleteTime dtime::" + newdtime);
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("UPDATE " + LASTDELETE + " SET " + "delete_time='" + newdtime + "'" + " WHERE chat_id='" + chat_id +"'");
	}


	/**
	 * Adds a last_delete row and then closes the database; the next getWritableDatabase call
	 * reopens it. An insert error is printed and swallowed.
	 */
	public void insertIntoChatDelete(String chat_id, String delete_time ){
		System.out.println("insertIntoChat Begin");
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			ContentValues newMessages = new ContentValues();
			newMessages.put("chat_id", chat_id);
			newMessages.put("delete_time", delete_time);
			db.insert(LASTDELETE, null, newMessages);
		}catch (Exception e){
			System.out.println("insertIntoChat" + e);
		}
		db.close();
		
	}
	
	
	/**
	 * Returns one page of a chat's messages for one privacy value, newest first, each as a JSON
	 * object string. LIMIT start,limit is offset then count, so start 20 with limit 10 gives the
	 * 21st to 30th newest rows.
	 */
	public List selectAllChatMessages(String chat_id, int start, int limit, String passedPrivacy){

		List myList = new ArrayList();
		String selectQuery =  "SELECT * FROM " + CHAT + "  WHERE chat_id='" + chat_id + "'";
		selectQuery +=  " AND privacy='" + passedPrivacy + "'";
		selectQuery += " ORDER BY id DESC ";
		selectQuery += " LIMIT " +start+ "," +limit ;
		String json = "";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);
		cur.moveToFirst();

		while (!cur.isAfterLast()){

			int id = cur.getInt(cur.getColumnIndex("id"));
			String message_id = cur.getString(cur.getColumnIndex("message_id"));
			String messages = cur.getString(cur.getColumnIndex("messages"));
			String sender = cur.getString(cur.getColumnIndex("sender"));
			String receiver = cur.getString(cur.getColumnIndex("receiver"));
			String dTime = cur.getString(cur.getColumnIndex("dTime"));
			String delivered = cur.getString(cur.getColumnIndex("delivered"));
			String archType = cur.getString(cur.getColumnIndex("type"));
			String downloaded = cur.getString(cur.getColumnIndex("downloaded"));
			String senderPhonePath = cur.getString(cur.getColumnIndex("senderPhonePath"));
			String thumbNail = cur.getString(cur.getColumnIndex("thumbNail"));

			json = "{";
			//assign the values
			json += "\"" + "id" + "\":\"" + id + "\","; 
			// JSONObject.quote escapes quotes and control characters, and String.valueOf turns a
			// null column into the text null before quoting.
			json += "\"" + "message_id" + "\":" + JSONObject.quote(String.valueOf(message_id)) + ",";
			json += "\"" + "messages" + "\":" + JSONObject.quote(String.valueOf(messages)) + ",";
			json += "\"" + "sender" + "\":" + JSONObject.quote(String.valueOf(sender)) + ",";
			json += "\"" + "dTime" + "\":" + JSONObject.quote(String.valueOf(dTime)) + ",";
			json += "\"" + "type" + "\":" + JSONObject.quote(String.valueOf(archType)) + ",";
			json += "\"" + "thumbNail" + "\":" + JSONObject.quote(String.valueOf(thumbNail)) + ",";
			json += "\"" + "delivered" + "\":" + JSONObject.quote(String.valueOf(delivered)) + ",";
			json += "\"" + "senderPhonePath" + "\":" + JSONObject.quote(String.valueOf(senderPhonePath)) + ",";
			json += "\"" + "downloaded" + "\":" + JSONObject.quote(String.valueOf(downloaded));

			json += "}";
			myList.add(json);

			cur.moveToNext();
		}
		return myList;

	}
	
	/**
	 * Counts the rows on the page selectAllChatMessages would return, so the result is at most
	 * limit.
	 */
	public int selectAllChatMessagesCount(String chat_id, int start, int limit, String passedPrivacy){
		List myList = new ArrayList();
		String selectQuery =  "SELECT * FROM " + CHAT + "  WHERE chat_id='" + chat_id + "'";
		selectQuery +=  " AND privacy='" + passedPrivacy + "'";
		selectQuery += " ORDER BY id DESC ";
		selectQuery += " LIMIT " +start+ "," +limit ;

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);

		return cur.getCount();

	}
	
	
	/**
	 * Returns every chat row whose chat_id differs from passedChatId, in selectAllChatMessages'
	 * JSON form and without paging.
	 */
	public List selectAllChatMessages2(String passedChatId){

		List myList = new ArrayList();
		String selectQuery =  "SELECT * FROM " + CHAT + "  WHERE chat_id !='" + passedChatId +"'";

		String json = "";

		SQLiteDatabase db = this.getWritableDatabase();
		

		Cursor cur = db.rawQuery(selectQuery, null);
		cur.moveToFirst();

		while (!cur.isAfterLast()){

			int id = cur.getInt(cur.getColumnIndex("id"));
			String message_id = cur.getString(cur.getColumnIndex("message_id"));
			String messages = cur.getString(cur.getColumnIndex("messages"));
			String sender = cur.getString(cur.getColumnIndex("sender"));
			String receiver = cur.getString(cur.getColumnIndex("receiver"));
			String dTime = cur.getString(cur.getColumnIndex("dTime"));
			String delivered = cur.getString(cur.getColumnIndex("delivered"));
			String archType = cur.getString(cur.getColumnIndex("type"));
			String downloaded = cur.getString(cur.getColumnIndex("downloaded"));
			String senderPhonePath = cur.getString(cur.getColumnIndex("senderPhonePath"));
			String thumbNail = cur.getString(cur.getColumnIndex("thumbNail"));

			json = "{";
			//assign the values
			json += "\"" + "id" + "\":\"" + id + "\","; 
			json += "\"" + "message_id" + "\":" + JSONObject.quote(String.valueOf(message_id)) + ",";
			json += "\"" + "messages" + "\":" + JSONObject.quote(String.valueOf(messages)) + ",";
			json += "\"" + "sender" + "\":" + JSONObject.quote(String.valueOf(sender)) + ",";
			json += "\"" + "dTime" + "\":" + JSONObject.quote(String.valueOf(dTime)) + ",";
			json += "\"" + "type" + "\":" + JSONObject.quote(String.valueOf(archType)) + ",";
			json += "\"" + "thumbNail" + "\":" + JSONObject.quote(String.valueOf(thumbNail)) + ",";
			json += "\"" + "delivered" + "\":" + JSONObject.quote(String.valueOf(delivered)) + ",";
			json += "\"" + "senderPhonePath" + "\":" + JSONObject.quote(String.valueOf(senderPhonePath)) + ",";
			json += "\"" + "downloaded" + "\":" + JSONObject.quote(String.valueOf(downloaded));

			json += "}";
			myList.add(json);
			System.out.println("from selectAllChatMessages dTime:" + dTime);

			cur.moveToNext();
		}
		return myList;

	}	

	/**
	 * Asks for one row more than the page size, so a count above limit shows rows exist past this
	 * page: start 0 and limit 20 returning 21 means a further page.
	 */
	public int selectAllChat(String passedChatId, int start, int limit, String passedPrivacy){


		String selectQuery =  "SELECT * FROM " + CHAT + " WHERE chat_id='" + passedChatId + "'";
		selectQuery += " AND privacy='" + passedPrivacy + "'";
		selectQuery += " ORDER BY id DESC ";
		selectQuery += " LIMIT " +start+ "," +(limit + 1);

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);
		int dcount = cur.getCount();


		return dcount;

	}	
	
	/**
	 * Counts every row of the chat; passedPrivacy is not used in the query.
	 */
	public int theChatCount(String passedChatId, String passedPrivacy){


		String selectQuery =  "SELECT * FROM " + CHAT + " WHERE chat_id='" + passedChatId + "'";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);
		int dcount = cur.getCount();


		System.out.println("from things to delete  dcount:" + dcount);
		return dcount;

	}

	/**
	 * Deletes the rows in the start,limit window of this chat, with no ORDER BY and no privacy
	 * filter, and for image rows also removes chat_images rows whose message_id equals the chat
	 * row's id.
	 */
	public void deleteOldFromChatRoom(String passedChatId, int start, int limit, String passedPrivacy){

		String selectQuery =  "SELECT * FROM " + CHAT + " WHERE chat_id='" + passedChatId + "'";
		selectQuery += " LIMIT " + start +","+ limit;
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);
		int dcount = cur.getCount();
		cur.moveToFirst();
		
		while (!cur.isAfterLast()){
			
			String id = cur.getString(cur.getColumnIndex("id"));
			String message_id = cur.getString(cur.getColumnIndex("message_id"));
			String type = cur.getString(cur.getColumnIndex("type"));
			deleteFromAChat(Integer.valueOf(id));
			
			// type must be non-null here, since equalsIgnoreCase is called on it.
			if (type.equalsIgnoreCase("image")){
				deleteFromAChatImage(id);
			}
			cur.moveToNext();
			
		}
		
		
		System.out.println("from things to delete  dcount:" + dcount);
	}


	/**
	 * Returns image_string of the newest chat_images row with this message_id, or the fixed
	 * default string when none exists.
	 */
	public String getImageFromChatImageTable(String passedId){
		System.out.println("selectChatWhereIdIs: " + passedId);
		String imageString = "9999999999";
		String selectQuery =  "SELECT * FROM " + CHAT_IMAGES + " WHERE message_id ='" + passedId + "' ";
		
		selectQuery +=  " ORDER BY id DESC ";
		selectQuery += "LIMIT 1 ";
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		
		
		while (!cursor.isAfterLast()){
		
			imageString =  cursor.getString(cursor.getColumnIndex("image_string"));
			cursor.moveToNext();
			}

		return imageString;
	}
	
	
	/**
	 * Marks one chat row, found by its row id, as downloaded.
	 */
	public void updateChatDownloaded(int refId){
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("UPDATE " + CHAT + " SET " + "downloaded='yes' WHERE " + "id='" + refId + "'");
		}
	
	public void updateChatType(int refId, String type){
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("UPDATE " + CHAT + " SET " + "type='" + type + "'" + 
				" WHERE id='" + refId + "'");
		}
	
	/**
	 * Stores an image string for a chat message, then closes the database as insertIntoChatDelete
	 * does; errors are printed, not thrown.
	 */
	public void insertIntoChatImage(String chat_id, String message_id, String image_string ){
		System.out.println("insertIntoChatImage Begin");
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			ContentValues newMessages = new ContentValues();
			newMessages.put("chat_id", chat_id);
			newMessages.put("message_id", message_id);
			newMessages.put("image_string", image_string);
			db.insert(CHAT_IMAGES, null, newMessages);
			}catch (Exception e){
				System.out.println("insertIntoChatImage::" + e);
				}
		db.close();
		
	}
	
	/**
	 * Matches passedId against the row id column, not message_id, and returns that row's messages
	 * text or the fixed default string.
	 */
	public String selectChatWhereMessageIdIs(String passedId){
		System.out.println("selectChatWhereIdIs: " + passedId);
		String messages = "9999999999";
		String selectQuery =  "SELECT * FROM " + CHAT + " WHERE id ='" + passedId + "' ";
		
		selectQuery +=  " ORDER BY id DESC ";
		selectQuery += "LIMIT 1 ";
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		
		
		while (!cursor.isAfterLast()){
		
			messages =  cursor.getString(cursor.getColumnIndex("messages"));
			cursor.moveToNext();
			}
		System.out.println("selectChatWhereMessageIdIs: " + messages);
		return messages;
		
	}
	
	/**
	 * Upserts the delete time for a chat: a count above 0 leads to updateDeleteTime, otherwise
	 * insertIntoChatDelete adds a row. The return value is the count before the write, so 0 means
	 * a row was just created.
	 */
	public int processDeleteTime(String chat_id, String newdtime ){
		System.out.println("processDeleteTime>>>>");
		int status = 0;
		String selectQuery =  "SELECT * FROM " + LASTDELETE + " WHERE chat_id='" + chat_id + "'";
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		status = cursor.getCount();
		if (status > 0 ) {
			updateDeleteTime(chat_id, newdtime);
		}else {
			insertIntoChatDelete(chat_id, newdtime);
		}
		return status;
	}
	
	/**
	 * Removes every row of one chat, whatever its privacy.
	 */
	public void clearChatMessages(String chat_id){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + CHAT + " WHERE chat_id='" + chat_id + "'";
		
		db.execSQL(sql);
		System.out.println("delt" + sql);
	}
	
	/**
	 * Returns message_id of the chat's newest row by id, or the fixed default string when the chat
	 * has no rows.
	 */
	public String selecChatWithHighestId(String chat_id){
		System.out.println("selecChatWithHighestId: " + chat_id);
		String messageId = "1149716718420";
		String selectQuery =  "SELECT * FROM " + CHAT + " WHERE chat_id ='" + chat_id + "' ";
		
		selectQuery +=  " ORDER BY id DESC ";
		selectQuery += "LIMIT 1 ";
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		
		
		while (!cursor.isAfterLast()){
		
			
			messageId =  cursor.getString(cursor.getColumnIndex("message_id"));
			cursor.moveToNext();
			}
		
		System.out.println("selecChatWithHighestId: " + messageId);
		return messageId;
		
	}
	
	/**
	 * messageid goes into the SQL unquoted; deleteOldFromChatRoom passes a chat row id here.
	 */
	public void deleteFromAChatImage(String messageid){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + CHAT_IMAGES + " WHERE message_id=" +messageid;
		db.execSQL(sql);
		}
	
	/**
	 * Collects every message_id of the chat for one privacy value and reports whether
	 * passedMessageId is among them. The database and cursor are closed before the test, which
	 * runs on the collected list.
	 */
	public boolean checkIfCahtMessageExistsOnPhone(String passedChatId, String passedMessageId, String passedPrivacy) {
		System.out.println("Already checkIfCahtMessageExistsOnPhone:::" + passedMessageId);
		boolean answer = false;
		List messageIds = new ArrayList();
		
		String selectQuery = "SELECT * FROM " + CHAT + " WHERE chat_id='"  + passedChatId + "'";
		selectQuery += " And privacy='" + passedPrivacy + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()){
			String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
			String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
			String dTime = cursor.getString(cursor.getColumnIndex("dTime"));
			
			messageIds.add(messageId);
			cursor.moveToNext();
			}
		db.close();
		cursor.close();
		if( messageIds.contains(passedMessageId)){
			System.out.println("Already22 delTime::StringG :" + messageIds);
			answer = true;
			}else {
				System.out.println("Already33 delTime::StringG :" + messageIds);
		}
		return answer;
		
	}
	
	/**
	 * Returns delete_time of the last matching row the cursor visits, or the fixed default when
	 * the chat has no row or the stored value is null or the text null; the database is closed
	 * before returning.
	 */
	public String selectFromDelete(String chat_id){
		System.out.println("delete_time:::: " + chat_id);
		String delete_time = "1111111111111";
		String selectQuery = "SELECT * FROM " + LASTDELETE + " WHERE chat_id='" + chat_id + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();


		while (!cursor.isAfterLast()){

			delete_time = cursor.getString(cursor.getColumnIndex("delete_time"));
			cursor.moveToNext();
			}
		if (delete_time == null || delete_time.equalsIgnoreCase("null")){
			delete_time = "1111111111111";
		}
		System.out.println("selectFromDelete::> " + delete_time);
		db.close();
		return delete_time;

	}

	/**
	 * Stores one chat message with downloaded set to "no"; chatType goes into the privacy column
	 * the chat queries filter on, and socketPhonePath into senderPhonePath. Exceptions are printed
	 * and not rethrown.
	 */
	public void insertIntoChat(String chat_id, String message_id, String messages, String sender,
							   String receiver, String dTime, String delivered, String type, String thumbNail,  String socketPhonePath, String chatType){

		System.out.println("insertIntoChat Begin:: " + type);
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues newMessages = new ContentValues();
			newMessages.put("chat_id", chat_id);
			newMessages.put("message_id", message_id);
			newMessages.put("messages", messages);
			newMessages.put("sender", sender);
			newMessages.put("receiver", receiver);
			newMessages.put("dTime", dTime);
			newMessages.put("delivered", delivered);
			newMessages.put("type", type);
			newMessages.put("thumbNail", thumbNail);
			newMessages.put("downloaded", "no");
			newMessages.put("senderPhonePath", socketPhonePath);
			newMessages.put("privacy", chatType);
			db.insert(CHAT, null, newMessages);
		}catch (Exception e){

			System.out.println("insertIntoChat" + e);

		}

	}


	/**
	 * imageLink is a bound argument, so it can contain quotes without breaking the statement; the
	 * row id is still concatenated.
	 */
	public void updateChatDownloadedAndImageLink(int refId, String imageLink){
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("UPDATE " + CHAT + " SET " + "downloaded='yes',"+
				"messages=?" + 
				" WHERE id='" + refId + "'", new Object[]{imageLink});
		}
	
	

	/**
	 * Returns visible messages for one recipient, newest first, as JSON strings with id, sentBy,
	 * winEvent and the body under the key message.
	 */
	public List selectAllMessages(String sentToPassed){

		List myList = new ArrayList();
		String selectQuery =  "SELECT * FROM " + MESSAGES + " WHERE visible='1' AND sentTo='" + sentToPassed + "'";

		selectQuery +=  " ORDER BY id DESC ";

		String json = "";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery(selectQuery, null);
		cur.moveToFirst();

		while (!cur.isAfterLast()){

			int id = cur.getInt(cur.getColumnIndex("id"));
			String messages = cur.getString(cur.getColumnIndex("body"));
			String event =  cur.getString(cur.getColumnIndex("winEvent"));
			String sentByString =  cur.getString(cur.getColumnIndex("sentBy"));

			json = "{";
			//assign the values
			json += "\"" + "id" + "\":\"" + id + "\","; 
			json += "\"" + "sentBy" + "\":\"" + sentByString + "\",";
			json += "\"" + "winEvent" + "\":\"" + event + "\",";
			json += "\"" + "message" + "\":\"" + messages + "\"";

			json += "}";
			myList.add(json);

			cur.moveToNext();
		}
		return myList;

	}

	//stores the time of the last news update
	public void updateNewsUpdateTime(String lastNewsUpdate){

		// No WHERE clause, so every last_news_update row is set; onCreate seeds exactly one.
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("UPDATE " + LASTNEWSUPDATE + " SET " + "d_time='" + lastNewsUpdate + "'");

	}

	//retrives timestamp from database to be delivered out for use.
	public String getNewsUpdateTime(){

		// Reads d_time from the first row, which is the seeded one unless more were added; null on
		// an empty table.
		SQLiteDatabase db = this.getWritableDatabase();

		String  getTimeQuery = "SELECT * FROM " + LASTNEWSUPDATE;

		Cursor getTimeCur = db.rawQuery (getTimeQuery, null);
		getTimeCur.moveToFirst();

		String myTime = null;

		if(!getTimeCur.isAfterLast()) {

			myTime = getTimeCur.getString(getTimeCur.getColumnIndex("d_time"));

			getTimeCur.moveToNext();
		}
		return myTime;
	}

	//update the visibility of a message to 0 to stop it from sending again
	public void updateMessageVisibility(int idAsInt) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String updateVisibility = "UPDATE " + MESSAGES + " SET " + "visible='" + "0" + "'" + " WHERE id='" + idAsInt + "'";
		db.execSQL(updateVisibility);

	}

	/**
	 * Adds one win to this user and sets numberofgames on every users row to this user's count
	 * plus one. E.g. human at 3 wins and 5 games leaves human with 4 wins and both rows with 6
	 * games; an unknown username changes nothing.
	 */
	public void updateWins(String username){
		
		String selectTableSQL = "SELECT * FROM " + USERS + " WHERE username='" + username + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectTableSQL, null);
		cursor.moveToFirst();
		

		if (!cursor.isAfterLast()){

			int numberOfGames = cursor.getInt(cursor.getColumnIndex("numberofgames"));
			int wins = cursor.getInt(cursor.getColumnIndex("wins"));
			int     newWins = wins + 1;
			int     newNumberOfGames = numberOfGames + 1;

			updateValuesWins(username, newWins);
			updateValuesGameNum(newNumberOfGames);

			}
		}
	
	/**
	 * Writes an absolute win count, so the caller computes the increment.
	 */
	public void updateValuesWins(String userNamePassed, int wins){
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("UPDATE " + USERS + " SET " + "wins='" + wins + "'" + " WHERE username='" + userNamePassed +"'");
		
	}
	
	/**
	 * id!='0' matches both seeded rows, since ids start at 1, so the players share one game count.
	 */
	public void updateValuesGameNum(int numberOfGames){
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("UPDATE " + USERS + " SET " + "numberofgames='" + numberOfGames + "'" + " WHERE id!='" + "0" +"'");
	}
	
	/**
	 * Returns the user's win count, or 0 for an unknown username.
	 */
	public int selectScores(String username){
		int wins = 0;
		String selectTableSQL = "SELECT * FROM " + USERS + " WHERE username='" + username + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectTableSQL, null);
		cursor.moveToFirst();
		

		if (!cursor.isAfterLast()){

			wins = cursor.getInt(cursor.getColumnIndex("wins"));

			}
		return wins;
		
	}
	
	/**
	 * Returns pic of the human row; onCreate seeds default_pic and updatePic replaces it.
	 */
	public String getLiteImage(){
		String pic = null;
		String getPicnameQuery = "SELECT * FROM " + USERS + " WHERE username='" + "human" +"'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(getPicnameQuery, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()){
			pic = cursor.getString(cursor.getColumnIndex("pic"));
			}


		return pic;
		
	}

	/**
	 * Resets games and wins to 0 on every users row; turns and pictures are kept.
	 */
	public void truncateScores(){
		SQLiteDatabase db = this.getWritableDatabase();
		String truncateSQL = "UPDATE " + USERS + " SET " + "numberofgames='" + "0" + "', wins='"+"0" +"'" + " WHERE id!='0'";
		db.execSQL(truncateSQL);
	}


	/**
	 * Returns [refId, pic_name] for each add_pics row.
	 */
	public List getPicRefId(){

		List lists = new ArrayList();
		String getPicQuery = "SELECT * FROM " + ADDS_PIC;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(getPicQuery, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()){
			List innerList = new ArrayList();

			String picname = cursor.getString(cursor.getColumnIndex("pic_name"));
			String refId = cursor.getString(cursor.getColumnIndex("refId"));

			innerList.add(refId);
			innerList.add(picname);

			lists.add(innerList);
			cursor.moveToNext();
			}


		return lists;
	}

	/**
	 * Returns the refId of every news row, in scan order.
	 */
	public List getListOfNewRefId(){
		List refArray = new ArrayList();
		String getRefIdQuery = "SELECT * FROM " + NEWS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(getRefIdQuery, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()){


			String refId = cursor.getString(cursor.getColumnIndex("refId"));

			refArray.add(refId);
			cursor.moveToNext();
		}

		System.out.println("refArray :" + refArray);
		return refArray;
	}



	/**
	 * The loop body returns on its first pass, so this is true as soon as one row matches both
	 * refId and pic_name, and false otherwise.
	 */
	public boolean existenceCheck(String passedRefId, String passedPicName){
		
		String existenceCheckQuery = "SELECT * FROM " + ADDS_PIC + " WHERE refId='" + passedRefId + "' AND pic_name='" + passedPicName + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existenceCheckQuery, null);
		cursor.moveToFirst();



		while (!cursor.isAfterLast()){

			return true;
		}
		return false;

	
	}

	/**
	 * Inserts without checking for an existing row; existenceCheck answers whether a matching row
	 * is already stored.
	 */
	public void insertIntoAddsPics(String passedRefId, String passedAddPicName, String passedAddBcString){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues newFile = new ContentValues();

		newFile.put("visible", "1");
		newFile.put("refId", passedRefId);
		newFile.put("pic_name", passedAddPicName);
		newFile.put("pic", passedAddBcString);
		db.insert(ADDS_PIC, null, newFile);
	}


	/**
	 * Removes every add_pics row for this refId, whatever its name.
	 */
	public void deleteFromAddsPicsWhereRefId(String refId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + ADDS_PIC + " WHERE refId='" + refId + "'");
	}
	/**
	 * Removes only the row matching both refId and name.
	 */
	public void deleteFromAddsPicsWhereRefIdAndName(String passedRefId, String passedPicName){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + ADDS_PIC + " WHERE refId='" + passedRefId + "' AND pic_name='" + passedPicName + "'");
	}

	/**
	 * refId goes into the SQL unquoted; the first matching row's pic_name is returned, or null.
	 */
	public String getAddPicName(String refId) {
		String adName = null;
		String existenceCheckQuery = "SELECT * FROM " + ADDS_PIC + " WHERE refId=" + refId;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existenceCheckQuery, null);
		cursor.moveToFirst();



		if (!cursor.isAfterLast()){

			adName = cursor.getString(cursor.getColumnIndex("pic_name"));

			cursor.moveToNext();
		}
		return adName;
	}

	/**
	 * Returns pic_name of every add_pics row.
	 */
	public List getListOfLiteAddsNames(){

		List lists = new ArrayList();

		String existenceCheckQuery = "SELECT * FROM " + ADDS_PIC;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existenceCheckQuery, null);
		cursor.moveToFirst();


		while (!cursor.isAfterLast()){
			String imageName =    cursor.getString(cursor.getColumnIndex("pic_name"));
			lists.add(imageName);

			cursor.moveToNext();
		}
		return lists;
	}

	/**
	 * Returns the stored pic string of the first row with this name, or null.
	 */
	public String getAddsNamesDetails(String imagePassedName) {
		String existenceCheckQuery = "SELECT * FROM " + ADDS_PIC + " WHERE pic_name='" + imagePassedName + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existenceCheckQuery, null);
		cursor.moveToFirst();
		String pic = null;


		if (!cursor.isAfterLast()){
			 pic =    cursor.getString(cursor.getColumnIndex("pic"));

			cursor.moveToNext();
		}
		return pic;
	}

	/**
	 * Deletes one message by its row id.
	 */
	public void deleteFromMessagesId(String passedNumId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + MESSAGES + " WHERE id='" + passedNumId + "'");

	}

	/**
	 * column is spliced in as a column name, so it must be pending_request, games_in_play or
	 * competition; with no WHERE clause the single seeded row is updated.
	 */
	public void updateNotificationTable(String column, String value){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + NOTIFICATION_TABLE + " SET " + column + " ='" + value + "'");
	}

	/**
	 * Reads the named column from row id 1, the row onCreate seeded, and returns "0" when that row
	 * is missing.
	 */
	public String selectNotificationStat(String column){
		String selectNotificationTableQuery = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE id='" + "1" + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectNotificationTableQuery, null);
		cursor.moveToFirst();
		String result = "0";


		if (!cursor.isAfterLast()){
			result =    cursor.getString(cursor.getColumnIndex(column));


			cursor.moveToNext();
		}
		return result;
	}

	//for news table
	public void insertNews(String passedRefId, String passedHeadline, String passedNewsBody, String passedSource, String passedSite, int inittime, int exptime, String notifiable){
		// New rows start visible with saved "n", keeping them subject to deleteNewsAfter24hours
		// until saveNews marks them.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues newFile = new ContentValues();
		newFile.put("visible", "1");
		newFile.put("refId", passedRefId);
		newFile.put("headline", passedHeadline);
		newFile.put("news_body", passedNewsBody);
		newFile.put("source", passedSource);
		newFile.put("site", passedSite);
		newFile.put("inittime", inittime);
		newFile.put("exptime", exptime);
		newFile.put("notifiable", notifiable);
		newFile.put("saved", "n");
		db.insert(NEWS, null, newFile);
	}


	/**
	 * Unlike insertNews, saved comes from the caller here; rows whose image equals notSet are
	 * later listed by namesOfImagesToDownload.
	 */
	public void insertNewsImage(String passedRefId, String imageName, int initTime, int expireTime, String image, String saved){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues newFile = new ContentValues();
		newFile.put("visible", "1");
		newFile.put("refId", passedRefId);
		newFile.put("imageName", imageName);
		newFile.put("inittime", initTime);
		newFile.put("expireTime", expireTime);
		newFile.put("image", image);
		newFile.put("saved", saved);
		db.insert(NEWS_IMAGE, null, newFile);

	}

	/**
	 * Returns true on the first row with this refId, false when none exists.
	 */
	public boolean NewsExistenceCheck(String passedNewsRefId){

		String existenceCheckQuery = "SELECT * FROM " + NEWS + " WHERE refId='" + passedNewsRefId + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existenceCheckQuery, null);
		cursor.moveToFirst();



		while (!cursor.isAfterLast()){

			return true;
		}
		return false;


	}

	/**
	 * Deletes from news only; news_image rows with the same refId stay, unlike deleteNewswhereId,
	 * which clears both.
	 */
	public void deleteFromNewsPicsWhereRefId(String refId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + NEWS + " WHERE refId='" + refId + "'");
	}

	/**
	 * Row count of news, 0 when empty.
	 */
	public int getNewsCount(){


		String existenceCheckQuery = "SELECT * FROM " + NEWS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existenceCheckQuery, null);
		cursor.moveToFirst();

		return cursor.getCount();

	}

	/**
	 * Returns [id, refId, headline, source, site] per news row, without the body, which
	 * selectNewsBodyWhereId fetches by id.
	 */
	public List getListOfLiteNews(){

		List newsList = new ArrayList();
		String refIdQuery = "SELECT * FROM " + NEWS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(refIdQuery, null);
		cursor.moveToFirst();


		while (!cursor.isAfterLast()){
			List innerList =    new ArrayList();

			String id = cursor.getString(cursor.getColumnIndex("id"));
			String refId = cursor.getString(cursor.getColumnIndex("refId"));
			String headline = cursor.getString(cursor.getColumnIndex("headline"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String site = cursor.getString(cursor.getColumnIndex("site"));

			innerList.add(id);
			innerList.add(refId);
			innerList.add(headline);
			innerList.add(source);
			innerList.add(site);

			newsList.add(innerList);
			cursor.moveToNext();
		}
		return newsList;
	}

	/**
	 * Builds JSON with topic, body, source and site for the news row with this id, each value
	 * escaped by JSONObject.quote; an unknown id returns the empty string.
	 */
	public String selectNewsBodyWhereId(String passedId){

		String newsBody = "";
		String refIdQuery = "SELECT * FROM " + NEWS + " WHERE id='" + passedId + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(refIdQuery, null);
		cursor.moveToFirst();


		if (!cursor.isAfterLast()){


			String topic = cursor.getString(cursor.getColumnIndex("headline"));
			String body = cursor.getString(cursor.getColumnIndex("news_body"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			String website = cursor.getString(cursor.getColumnIndex("site"));

			newsBody = "{";
			newsBody += "\"" + "topic" + "\":" + JSONObject.quote(String.valueOf(topic)) + ","; 
			newsBody += "\"" + "body" + "\":" + JSONObject.quote(String.valueOf(body)) + ",";
			newsBody += "\"" + "source" + "\":" + JSONObject.quote(String.valueOf(source)) + ",";
			newsBody += "\"" + "site" + "\":" + JSONObject.quote(String.valueOf(website));
			newsBody += "}";

			cursor.moveToNext();
		}
		return newsBody;
	}

	/**
	 * Returns the image column of every news_image row for this refId.
	 */
	public List newsImage(String refId) {
		List newsList = new ArrayList();
		String newsImageQuery = "SELECT * FROM " + NEWS_IMAGE + " WHERE refId='" + refId + "'";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(newsImageQuery, null);
		cursor.moveToFirst();


		while (!cursor.isAfterLast()){

			String image = cursor.getString(cursor.getColumnIndex("image"));
			newsList.add(image);
			cursor.moveToNext();
		}
		return newsList;
	}

	/**
	 * Builds one JSON object keyed by imageName with the image as value. countH is the row count
	 * and i the 1-based row just written, so a comma follows every row but the last: three rows
	 * give three comma-separated pairs, and no rows give {}.
	 */
	public String returnNewsImageNameAndImage(String refId) {

		String newsJsonString = "";
		String newsImageQuery = "SELECT * FROM " + NEWS_IMAGE + " WHERE refId='" + refId + "'";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(newsImageQuery, null);
		cursor.moveToFirst();

		int countH = cursor.getCount();
		int i = 1;
		newsJsonString = "{";
		while (!cursor.isAfterLast()){
			String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
			String image = cursor.getString(cursor.getColumnIndex("image"));

			newsJsonString += "\"" + imageName + "\":";
			newsJsonString += "\"" + image + "\"";


			cursor.moveToNext();
			if (countH > i) {
				newsJsonString += ",";
			}
			i++;
		}

		newsJsonString += "}";

		return newsJsonString;
	}
	
	/**
	 * Sets the image on every news_image row with this name; once the value no longer equals
	 * notSet, the row drops out of namesOfImagesToDownload.
	 */
	public void updateNewsPic(String nameOfPic, String image){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		
		
		db.execSQL("UPDATE " + NEWS_IMAGE + " SET " + "image='" + image + "'" + 
				" WHERE imageName='" + nameOfPic + "'");
		
		
		
		
	}
	
	//to know which news pic has not been downloaded yet.
	public List namesOfImagesToDownload(){
		// Matches rows whose image is exactly the text notSet and returns their imageName values,
		// the key updateNewsPic later uses.
		List newsList = new ArrayList();
		String newsImageQuery = "SELECT * FROM " + NEWS_IMAGE + " WHERE image='" + "notSet" + "'";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(newsImageQuery, null);
		cursor.moveToFirst();
		
		
		while (!cursor.isAfterLast()){
			
			String image = cursor.getString(cursor.getColumnIndex("imageName"));
			newsList.add(image);
			cursor.moveToNext();
		}
		return newsList;
	}

	/**
	 * Returns the first image stored for this refId, or null.
	 */
	public String singleNewsImage(String refId) {
		String image = null;
		String newsImageQuery = "SELECT * FROM " + NEWS_IMAGE + " WHERE refId='" + refId + "'";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(newsImageQuery, null);
		cursor.moveToFirst();


		if (!cursor.isAfterLast()){

			 image = cursor.getString(cursor.getColumnIndex("image"));
			cursor.moveToNext();
		}
		return image;
	}

	/**
	 * saved='y' exempts the row from deleteNewsAfter24hours, which deletes only saved='n' rows.
	 */
	public void saveNews(String passedNumId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + NEWS + " SET " + "saved='" + "y" + "'" +  " WHERE id='" + passedNumId + "'");

	}

	/**
	 * Does the same for every image of this refId, against deleteNewsImageAfter24hours.
	 */
	public void saveNewsImage(String refId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + NEWS_IMAGE + " SET " + "saved='" + "y" + "'" +  " WHERE refId='" + refId + "'");

	}


	/**
	 * Replaces the human row's pic, the value getLiteImage returns.
	 */
	public void updatePic(String str){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + USERS + " SET " + "pic='" + str + "'" +  " WHERE username='" + "human" +"'");


	}

	/**
	 * column is spliced in as a column name, so it must be a user_coin column such as coins or
	 * bet_amount; amount replaces the stored value rather than adding to it.
	 */
	public void updateCoin(String column, String user, int amount) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + USER_COIN + " SET " + column + "='" + amount + "' WHERE user='" + user + "'");

	}


	/**
	 * Returns coins from the user's first user_coin row, 0 when there is none.
	 */
	public int getCoinAmount(String user){
		String sql =  "SELECT * FROM " + USER_COIN + " WHERE user='" + user + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int coins = 0;

		if (!cursor.isAfterLast()){

			coins = cursor.getInt(cursor.getColumnIndex("coins"));


			cursor.moveToNext();
		}
		return coins;
	}

	/**
	 * Reads amount from won_coin, 0 when the user has no row.
	 */
	public int pendinWonAmount(String user){
		String sql =  "SELECT * FROM " + WON_COIN + " WHERE user='" + user + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int amount = 0;

		if (!cursor.isAfterLast()){

			amount = cursor.getInt(cursor.getColumnIndex("amount"));


			cursor.moveToNext();
		}
		return amount;
	}

	/**
	 * Replaces the won_coin amount; a user without a row is left unchanged because the UPDATE
	 * matches nothing, so createWonCoinTable has to run first.
	 */
	public void updatpendinWonAmount(String user, int pendinAmount) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("UPDATE " + WON_COIN + " SET " + "amount='" + pendinAmount + "' WHERE user='" + user + "'");
	}

	/**
	 * Returns 1 if a user_coin row exists for this user, else 0; createCoinTable does not check,
	 * so calling it twice adds a second row.
	 */
	public int checkIfUserHasTable(String user){
		String selectQuery = "SELECT * FROM " +  USER_COIN + " WHERE user='" + user + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){

			return 1;

		}
		return 0;
	}

	/**
	 * Starts the user's coins and bet at 0 with game_over 1.
	 */
	public void createCoinTable(String user) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues newTable = new ContentValues();
		newTable.put("user", user);
		newTable.put("game_over", "1");
		newTable.put("coins", "0");
		newTable.put("bet_amount", "0");
		db.insert(USER_COIN, null, newTable);
	}

	/**
	 * Starts a won_coin row at amount 0 so updatpendinWonAmount has a row to update.
	 */
	public void createWonCoinTable(String user) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues newTable = new ContentValues();
		newTable.put("user", user);
		newTable.put("amount", "0");
		db.insert(WON_COIN, null, newTable);
	}
	/**
	 * Writes to user_coin with the same statement as updateCoin, not to won_coin.
	 */
	public void updateWonCoin(String column, String user, int currentCoins) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + USER_COIN + " SET " + column + "='" + currentCoins + "' WHERE user='" + user + "'");

	}

	/**
	 * Stores the game_over flag that selectGameOver reads.
	 */
	public void updateGameOver(String user, int semephor) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + USER_COIN + " SET " +"game_over='" + semephor + "' WHERE user='" + user + "'");
	}

	/**
	 * Returns 0 for an unknown user, unlike the 1 that createCoinTable seeds.
	 */
	public int selectGameOver(String user){
		String selectQuery =  "SELECT * FROM " + USER_COIN + " WHERE user='" + user + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		int result = 0;
		if (!cursor.isAfterLast()){

			result = cursor.getInt(cursor.getColumnIndex("game_over"));


			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Deletes unsaved news whose inittime is at or before time minus 86400, one day in seconds, so
	 * time must use inittime's unit. E.g. time 200000 removes unsaved rows with inittime up to
	 * 113600.
	 */
	public void deleteNewsAfter24hours(int time){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + NEWS + " WHERE inittime <='" +(time - 86400) + "' AND saved='n'";
		db.execSQL(sql);
	}

	/**
	 * Uses 90000, one hour more than 86400 when counted in seconds, so unsaved images outlive the
	 * news cleanup by that margin.
	 */
	public void deleteNewsImageAfter24hours(int time){
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + NEWS_IMAGE + " WHERE inittime <='" +(time - 90000) + "' AND saved='n'";
		db.execSQL(sql);
	}
	/**
	 * id is matched against refId in both tables, clearing the news row and its images together.
	 */
	public void deleteNewswhereId(int id){
		SQLiteDatabase db = this.getWritableDatabase();

		String newsSql = "DELETE FROM " + NEWS + " WHERE refId='" + id + "'";
		db.execSQL(newsSql);
		String newsImageSql = "DELETE FROM " + NEWS_IMAGE + " WHERE refId='" + id + "'";
		db.execSQL(newsImageSql);
	}
	/**
	 * Empties news entirely, saved rows included; news_image is untouched.
	 */
	public void deleteNews(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(NEWS, null, null);
	}

	/**
	 * Returns the first notifiable news row as JSON with id, headline and refid, or "none".
	 * Calling updateNotifiableNews with that id afterwards clears the flag, so the next call moves
	 * on to another row.
	 */
	public String selectNotifiableNews(){
		String selectQuery =  "SELECT * FROM " + NEWS + " WHERE notifiable='y' LIMIT 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		String result = "";
		while (!cursor.isAfterLast()){

			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int refId = cursor.getInt(cursor.getColumnIndex("refId"));
			String headLine = cursor.getString(cursor.getColumnIndex("headline"));

			result = "{\"id\":\"" + id + "\",\"headline\":\""+headLine +"\",\"refid\":\"" + refId + "\"}";


			cursor.moveToNext();
		}
		if (result.equals("")){
			result = "none";
		}
		return result;
	}
	
	/**
	 * Clears the notifiable flag for one row by id.
	 */
	public void updateNotifiableNews(int id){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + NEWS + " SET " + "notifiable='" + "n" +"'" + " WHERE id='" + id + "'");
		
	}
	
	/**
	 * Returns JSON with admain and adunit for a location such as offline_board, or the empty
	 * string when the location is unknown.
	 */
	public String selectUnitId(String location){
		String selectQuery =  "SELECT * FROM " + AD_UNIT_ID + " WHERE ad_unit_location='" + location + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		String result = "";
		if (!cursor.isAfterLast()){

			String admain = cursor.getString(cursor.getColumnIndex("ad_id"));
			String adunit = cursor.getString(cursor.getColumnIndex("ad_unit_id"));

			result = "{\"admain\":\"" + admain + "\",\"adunit\":\""+adunit +"\"}";


			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Values are bound arguments, and only the row for this location changes.
	 */
	public void updateAdIn(String location,String adId, String adUnitId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + AD_UNIT_ID + " SET " + "ad_id=?, " + "ad_unit_id=?" + " WHERE ad_unit_location=?", new Object[]{adId, adUnitId, location});

	}
	
	/**
	 * Returns show from the single showads row, defaulting to "no" when the table is empty.
	 */
	public String showAds() {
		System.out.println("showAds() was called");
		String show = "no";

		String selectLastAddedQuery =  "SELECT * FROM " + SHOWADS + " ";
		selectLastAddedQuery += "LIMIT 1 ";


		SQLiteDatabase db = this.getWritableDatabase();

		Cursor  selectLastAddCur = db.rawQuery(selectLastAddedQuery, null);
		selectLastAddCur.moveToFirst();


		if(!selectLastAddCur.isAfterLast()) {
			show = selectLastAddCur.getString(selectLastAddCur.getColumnIndex("show"));

		}
		return show;
	}
	/**
	 * No WHERE clause, so every showads row takes the value; onCreate seeds one.
	 */
	public void updateshowAds(String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE " + SHOWADS + " SET " + "show='" + value + "'");

	}
	/**
	 * Returns an open cursor over all datacollection rows from a readable connection; the caller
	 * owns it and must close it.
	 */
	public Cursor raw() {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.rawQuery("SELECT * FROM " + DATACOLLECTION, new String[] {});

		return cur;

	}
}
