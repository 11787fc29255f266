package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.datatypes.TscTaskType;
import com.galtador.scadasoft.jna.api.IJNATscServerAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Tc Agenda Services Proxy class is designed to easily use the JSC_TscServer API from Java program.
 */
public class ScsTscServicesProxy extends ScsServicesProxy {
	
	/**
	 * Copy of m_srvHandle taken at construction; the task calls use this copy.
	 */
	private int m_tscServerHandle; // handle to the Tsc server instance
	
	//---------------------------------------------------------------------------------
	//                           PRIVATE FIELDS
	//---------------------------------------------------------------------------------
	private static final int DEFAULT_RESULT = -2;                                  // default result if the JNA API is not loaded
	private final static Logger s_logger = LoggerFactory.getLogger(ScsTscServicesProxy.class);  // logger
	private static IJNATscServerAPI s_tscAPI;                                    // Java interface for JSC_TscServer API
	
	static {
		/* static block */

		// load the JNA API
		s_logger.info("load JNA API: " + IJNATscServerAPI.class.getSimpleName());
		try {

			// Unlike the replay proxy, any Throwable is caught, so every load failure leaves
			// s_tscAPI null.
			s_tscAPI = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNATscServerAPI.class);
		} catch (Throwable e) {
			// error
			s_logger.error("cannot load IJNATscServerAPI : {}",
					e.getMessage());
		}
	}
	
	/***************************************************************************************************
	 * Constructor 
	 **************************************************************************************************/
	/**
	 * Default constructor
	 * 
	 * @param envName
	 *            Name of the environment the agenda server is connected to.
	 * @param srvName
	 *            Name of the agenda server we want to connect to.
	 */
	public ScsTscServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		// Both names are read back through the getters that the base constructor populated.
		m_srvHandle = s_api.JNA_ConnectToTscServer(getEnvName(),
				getSrvName(), m_notificationCallback);
		m_tscServerHandle = m_srvHandle;
	}
	
	/**************************************************************************************************************
	 *                                                 MEMBERS METHOD
	 **************************************************************************************************************/

	/**
	 * Add a new task with the specified name to the Agenda.
	 * 
	 * @param taskName
	 *            The name of the new task to be added.
	 * @param description
	 *            A description of the task.
	 * @param command
	 *            The absolute path of the command that is executed by this task.
	 * @param arguments
	 *            The argument to give to the command when executed.
	 * @param startTime
	 *            The date of the first execution.
	 * @param endTime
	 *            The date of the execution of the last task, or "*" 
	 *            for the task to be repeated without end.
	 * @param interval
	 *            The interval in seconds between two executions of this task or 0 if the execution is done once.
	 * @param filter
	 *            The filter to use for the task.
	 * @param inhibited
	 *            Should the task be only inhibited or enabled ? (1: inhibited or 0: enabled)
	 * @param log
	 *            Should the start and stop of the task be written in the agenda history log ? (1: yes or 0: no)
	 * @param removeAtEnd
	 *            Should we delete this task once done ? (1: yes or 0: no)
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return status (-1 : failure, -2 : API not loaded)
	 */
	public int addTask(String taskName, String description, String command, String arguments, String startTime,
	        String endTime, int interval, String filter, int inhibited, int log, int removeAtEnd,
	        String clientName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			ret = s_tscAPI.JNA_TscServer_AddTask(m_tscServerHandle, taskName,
					description, command, arguments, startTime,
					endTime, interval, filter, inhibited, log,
					removeAtEnd, clientName);
			// Only -1 is logged; other negative codes are returned silently.
			if (ret == -1) {
				s_logger.error("add the task '{}' on server '{}@{}' failed!",
						new Object[] { taskName, getSrvName(), getEnvName() });
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Add a default new entry (one-shot execution) with the specified
	 * name to the Agenda
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return status (-1 : failure, -2 : API not loaded)
	 */
	public int addTask(String taskName, String clientName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			ret = s_tscAPI.JNA_TscServer_AddTask(m_tscServerHandle,
					taskName, clientName);
			if (ret == -1) {
				s_logger.error("add the task '{}' on server '{}@{}' failed!",
						new Object[] { taskName, getSrvName(),
								getEnvName() });
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Disable the task.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return status (-1 : failure, -2 : API not loaded)
	 */
	public int disableTask(String taskName, String clientName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			ret = s_tscAPI.JNA_TscServer_DisableTask(m_tscServerHandle,
					taskName, clientName);
			if (ret == -1) {
				s_logger.error("disable the task '{}' on server '{}@{}' failed!",
						new Object[] { taskName, getSrvName(),
								getEnvName() });
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Enable the task.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return status (-1 : failure, -2 : API not loaded)
	 */
	public int enableTask(String taskName, String clientName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			ret = s_tscAPI.JNA_TscServer_EnableTask(m_tscServerHandle,
					taskName, clientName);
			if (ret == -1) {
				s_logger.error("enable the task '{}' on server '{}@{}' failed!",
						new Object[] { taskName, getSrvName(),
								getEnvName() });
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Does the task name is enabled ?.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The enabled status of the task, -1 on failure or -2 if the API is not loaded.
	 */
	public int isEnabled(String taskName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			IntByReference status = new IntByReference();
			ret = s_tscAPI.JNA_TscServer_IsEnabled(m_tscServerHandle, taskName,
					status);
			// Every negative native status is collapsed to -1, so callers lose the original code.
			if (ret >= 0) {
				return status.getValue();
			} else {
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Remove a task with the specified name from the Agenda.
	 * 
	 * @param taskName
	 *            The name of the task to removed.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return status (-1 : failure, -2 : API not loaded)
	 */
	public int removeTask(String taskName, String clientName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			ret = s_tscAPI.JNA_TscServer_RemoveTask(m_tscServerHandle, taskName,
					clientName);
			if (ret == -1) {
				s_logger.error("remove the task '{}' on server '{}@{}' failed!",
						new Object[] { taskName, getSrvName(), getEnvName() });
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * Get the arguments associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The argument of the command executed by the task.
	 */
	public String getArguments(String taskName) {
		if (s_tscAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_tscAPI
					.JNA_TscServer_GetArguments(m_tscServerHandle, taskName, mem);
			if (ret >= 0) {
				// The native string is copied but not released here, and on success a null pointer
				// would throw.
				return mem.getValue().getString(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the command associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The path of the command executed by the task.
	 */
	public String getCommand(String taskName) {
		if (s_tscAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_tscAPI.JNA_TscServer_GetCommand(m_tscServerHandle, taskName,
					mem);
			if (ret >= 0) {
				return mem.getValue().getString(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the dates associate to a daygroup.
	 * 
	 * @param dayGroupId
	 *            The identifier (ID) of the dayGroup
	 * @return A list of dates (in timestamp, second)
	 */
	public long[] getDates(int dayGroupId) {
		if (s_tscAPI != null) {
			PointerByReference dateList = new PointerByReference();
			IntByReference count = new IntByReference();
			int ret = s_tscAPI.JNA_TscServer_GetDates(m_tscServerHandle,
					dayGroupId, count, dateList);
			if (ret >= 0) {
				// The count written by the native call bounds the read; with zero dates the array
				// is empty.
				return dateList.getValue().getLongArray(0, count.getValue());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * The DayGroup identifiers and names of the agenda server.
	 */
	public static class ScsDayGroup
	{
		/**
		 * Parallel arrays: the name at index i belongs to the id at index i.
		 */
		public String[] m_DayGroupNames;
		public int[] m_DayGroupId;
	}
	
	/**
	 * Get the DayGroup identifiers and names of the agenda server.
	 * @return the DayGroup identifiers and names.
	 */
	public ScsDayGroup getDayGroupNamesAndIds() {
		if (s_tscAPI != null) {

			IntByReference count = new IntByReference();
			PointerByReference idList = new PointerByReference();
			PointerByReference nameList = new PointerByReference();

			int ret = s_tscAPI.JNA_TscServer_GetDayGroupNamesAndIds(m_tscServerHandle, count, idList, nameList);
			if (ret >= 0) {


				ScsDayGroup dayGroup = new ScsDayGroup();
				// Ids are read using the returned count.
				dayGroup.m_DayGroupId = idList.getValue().getIntArray(0, count.getValue());
				// Names are read as a null-terminated pointer array, not by count, so the list
				// must end with a null entry.
				dayGroup.m_DayGroupNames = nameList.getValue().getStringArray(0, "UTF-8");

				return dayGroup;
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Get the description of a task with the specified name.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The description of the task.
	 */
	public String getDescription(String taskName) {
		if (s_tscAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_tscAPI.JNA_TscServer_GetDescription(m_tscServerHandle,
					taskName, mem);
			if (ret >= 0) {
				return mem.getValue().getString(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the end time (end date) associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The end time, -1 on failure or -2 if the API is not loaded.
	 */
	public long getEndTime(String taskName) {
		// An int status widens to long, so callers test for -1 and -2 just as with the int
		// getters.
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			LongByReference endTime = new LongByReference();
			ret = s_tscAPI.JNA_TscServer_GetEndTime(m_tscServerHandle, taskName,
					endTime);
			if (ret >= 0) {
				return endTime.getValue();
			} else {
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Get the filter associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The filter of the task.
	 */
	public String getFilter(String taskName) {
		if (s_tscAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_tscAPI
					.JNA_TscServer_GetFilter(m_tscServerHandle, taskName, mem);
			if (ret >= 0) {
				return mem.getValue().getString(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the interval associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The interval between two launches, -1 on failure or -2 if the API is not loaded.
	 */
	public int getInterval(String taskName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			IntByReference interval = new IntByReference();
			ret = s_tscAPI.JNA_TscServer_GetInterval(m_tscServerHandle, taskName,
					interval);
			if (ret >= 0) {
				return interval.getValue();
			} else {
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Get the write in log option associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return (1: yes or 0: no)
	 */
	public int getLog(String taskName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			IntByReference log = new IntByReference();
			ret = s_tscAPI.JNA_TscServer_GetLog(m_tscServerHandle, taskName, log);
			if (ret >= 0) {
				return log.getValue();
			} else {
				// -1 means failure, so callers must tell it apart from the 0 and 1 flag values.
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Get the delete after execution option associate to the task name
	 * specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return (1: yes or 0: no)
	 */
	public int getRemoveAtEnd(String taskName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			IntByReference removeAtEnd = new IntByReference();
			ret = s_tscAPI.JNA_TscServer_GetRemoveAtEnd(m_tscServerHandle, taskName,
					removeAtEnd);
			if (ret >= 0) {
				return removeAtEnd.getValue();
			} else {
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Get the start time associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The start time, -1 on failure or -2 if the API is not loaded.
	 */
	public long getStartTime(String taskName) {
		int ret = DEFAULT_RESULT;
		if (s_tscAPI != null) {
			LongByReference startTime = new LongByReference();
			ret = s_tscAPI.JNA_TscServer_GetStartTime(m_tscServerHandle, taskName,
					startTime);
			if (ret >= 0) {
				return startTime.getValue();
			} else {
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Get all the defined task names.
	 * 
	 * @return A list of task names.
	 */
	public String[] getTaskNames() {
		if (s_tscAPI != null) {
			PointerByReference mem = new PointerByReference();
			IntByReference count = new IntByReference();
			int ret = s_tscAPI.JNA_TscServer_GetTaskNames(m_tscServerHandle, count,
					mem);
			if (ret >= 0) {
				// As with day group names, this relies on a null-terminated array; the count is
				// ignored.
				return mem.getValue().getStringArray(0, "UTF-8");
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the type of a task.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @return The task type, or null if it could not be read.
	 */
	public TscTaskType getTaskType(String taskName) {
		TscTaskType tscTaskType = null;

		if(s_tscAPI!=null){
			IntByReference returnedTaskValue = new IntByReference();
			// Only exactly 0 counts as success here, unlike the >= 0 test in the other getters; on
			// failure null is returned.
			if (s_tscAPI.JNA_TscServer_GetTaskType(m_tscServerHandle, taskName, returnedTaskValue) == 0) {
				tscTaskType = TscTaskType.get(returnedTaskValue.getValue());
			}
		}
		return tscTaskType;
	}
	
	/**
	 * Information about a task.
	 */
	public static class TscTaskArg {
		private TscTaskType m_taskType = null;
		
		/**Constructor.
		 * 
		 * @param taskType the type of the task.
		 */
		public TscTaskArg(TscTaskType taskType) {
			m_taskType = taskType;
		}
		
		/**
		 * @return the type of the task.
		 */
		public TscTaskType getType() {
			return m_taskType;
		}
	}
	
	/**
	 * Set the arguments associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param arguments
	 *            The arguments to give to the command executed by this
	 *            task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the arguments have been changed successfully.
	 */
	public boolean setArguments(String taskName, String arguments,
	        String clientName) {

		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetArguments(m_tscServerHandle,
					taskName, arguments, clientName);
			// Setters report success only for status 0; the failure code itself is dropped.
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the command associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param command
	 *            The path of the command that is executed by this task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the command has been changed successfully.
	 */
	public boolean setCommand(String taskName, String command, String clientName) {

		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetCommand(m_tscServerHandle,
					taskName, command, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the dates in your daygroup.
	 * 
	 * @param dayGroupId The daygroup identifier
	 * @param nbDates The length of the dates array
	 * @param dates An array of dates (in timestamp, second)
	 * @param clientName Name of the client requesting the change.
	 * @return True if the dates have been changed successfully.
	 */
	public boolean setDates(int dayGroupId, int nbDates, long[] dates,
	        String clientName) {
		if (s_tscAPI != null) {
			// nbDates is sent separately from the array, so it must not exceed dates.length.
			int ret = s_tscAPI.JNA_TscServer_SetDates(m_tscServerHandle,
					dayGroupId, nbDates, dates, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the description of a task with the specified name.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param description
	 *            The description to give to the task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the description has been changed successfully.
	 */
	public boolean setDescription(String taskName, String description,
	        String clientName) {
		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetDescription(m_tscServerHandle,
					taskName, description, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the end time (end date) associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param endTime
	 *            The end time
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the end date has been changed.
	 */
	public boolean setEndTime(String taskName, long endTime, String clientName) {
		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetEndTime(m_tscServerHandle, taskName,
					endTime, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the filter associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param filter
	 *            The filter to use for the task.
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the filter has been changed successfully.
	 */
	public boolean setFilter(String taskName, String filter, String clientName) {
		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetFilter(m_tscServerHandle, taskName,
					filter, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the interval associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param interval
	 *            The interval between two launches
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the interval has been changed successfully.
	 */
	public boolean setInterval(String taskName, int interval, String clientName) {
		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetInterval(m_tscServerHandle, taskName,
					interval, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}

	/**
	 * Set the start time associate to the task name specified.
	 * 
	 * @param taskName
	 *            The name of the task.
	 * @param startTime
	 *            The start time
	 * @param clientName
	 *            Name of the client requesting the change.
	 * @return True if the start time has been changed successfully.
	 */
	public boolean setStartTime(String taskName, long startTime,
	        String clientName) {
		if (s_tscAPI != null) {
			int ret = s_tscAPI.JNA_TscServer_SetStartTime(m_tscServerHandle,
					taskName, startTime, clientName);
			return ret == 0;
		} else {
			return false;
		}
	}
}
