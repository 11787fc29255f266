/*
 * Declares the native task scheduler entry points bound through JNA; each takes the server handle
 * first. Tasks are keyed by name: Add, Enable, Disable and Remove change them, each Get call
 * returns one task property through a reference argument, and the matching Set call replaces it.
 * Calls that change the server also take the client name last. Day groups, listed with their ids,
 * carry date lists that are read and written by id.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Task scheduler (agenda) services. The first argument is the handle returned by
 * JNA_ConnectToTscServer. Strings returned through a PointerByReference belong to the library.
 */
public interface IJNATscServerAPI extends Library {

	/**
	 * Both AddTask overloads bind to the same native symbol, whose native form is the 3-argument
	 * one (taskName carrying a full "Task=..." definition).
	 */
	int JNA_TscServer_AddTask(int handle, String taskName, String description, String command, String arguments,
			String startTime, String endTime, int interval, String filter, int inhibited, int log, int removeAtEnd,
			String clientName);

	int JNA_TscServer_AddTask(int handle, String taskName, String clientName);

	int JNA_TscServer_DisableTask(int handle, String taskName, String clientName);

	int JNA_TscServer_EnableTask(int handle, String taskName, String clientName);

	/**
	 * The enabled state comes back in status, not as the return value.
	 */
	int JNA_TscServer_IsEnabled(int handle, String taskName, IntByReference status);

	int JNA_TscServer_RemoveTask(int handle, String taskName, String clientName);

	int JNA_TscServer_GetArguments(int handle, String taskName, PointerByReference arguments);

	int JNA_TscServer_GetCommand(int handle, String taskName, PointerByReference command);

	/**
	 * count receives the number of dates and dates a pointer to them; dayGroupId is one of the ids
	 * given by GetDayGroupNamesAndIds.
	 */
	int JNA_TscServer_GetDates(int handle, int dayGroupId, IntByReference count, PointerByReference dates);

	/**
	 * count receives the number of day groups, and ids and names receive pointers to their ids and
	 * names.
	 */
	int JNA_TscServer_GetDayGroupNamesAndIds(int handle, IntByReference count, PointerByReference ids, PointerByReference names);

	int JNA_TscServer_GetDescription(int handle, String taskName, PointerByReference description);

	/**
	 * Times are read as longs through LongByReference and written back as longs by SetStartTime
	 * and SetEndTime.
	 */
	int JNA_TscServer_GetEndTime(int handle, String taskName, LongByReference endTime);

	int JNA_TscServer_GetFilter(int handle, String taskName, PointerByReference filter);

	int JNA_TscServer_GetInterval(int handle, String taskName, IntByReference interval);

	int JNA_TscServer_GetLog(int handle, String taskName, IntByReference log);

	int JNA_TscServer_GetRemoveAtEnd(int handle, String taskName, IntByReference removeAtEnd);

	int JNA_TscServer_GetStartTime(int handle, String taskName, LongByReference startTime);

	/**
	 * count receives the number of task names and names a pointer to them.
	 */
	int JNA_TscServer_GetTaskNames(int handle, IntByReference count, PointerByReference names);

	int JNA_TscServer_GetTaskType(int handle, String taskName, IntByReference type);

	int JNA_TscServer_SetArguments(int handle, String taskName, String arguments, String clientName);

	int JNA_TscServer_SetCommand(int handle, String taskName, String command, String clientName);

	/**
	 * nbDates tells how many entries of dates are sent, so it must not exceed the array length.
	 */
	int JNA_TscServer_SetDates(int handle, int dayGroupId, int nbDates, long[] dates, String clientName);

	int JNA_TscServer_SetDescription(int handle, String taskName, String description, String clientName);

	int JNA_TscServer_SetEndTime(int handle, String taskName, long endTime, String clientName);

	int JNA_TscServer_SetFilter(int handle, String taskName, String filter, String clientName);

	int JNA_TscServer_SetInterval(int handle, String taskName, int interval, String clientName);

	int JNA_TscServer_SetStartTime(int handle, String taskName, long startTime, String clientName);
}
