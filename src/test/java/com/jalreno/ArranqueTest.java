package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
	@Test
	public void primerArranqueAbreElAsistente() throws Exception {
		Host.servidores();
		MainActivity a = Host.lanzar().get();
		assertEquals(ConfigActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void configuradoConectaAlServidor() throws Exception {
		Host.servidores();
		Host.configurado("arranque");
		MainActivity a = Host.lanzar().get();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(Host.hasta(20, () -> a.getService().conectados() == 1));
	}
}
