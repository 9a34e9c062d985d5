package bridge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;

// the device stand-in for the whole class; each test's frame is closed after it
@Timeout(60)
abstract class DeviceTest
{
	MainFrame frame;

	@BeforeAll
	static void startDevice() throws Exception
	{
		Ui.startDevice();
	}

	@AfterAll
	static void stopDevice()
	{
		Ui.stopDevice();
	}

	@AfterEach
	void close() throws Exception
	{
		Ui.close(frame);
	}
}
