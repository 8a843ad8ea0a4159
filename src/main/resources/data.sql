insert into strategy (id, name) values (1, 'Draw Fibo'), (2, 'Euro Handicap'), (3, 'Draws Hunter'), (4, 'Goal Lines'), (5, 'Goals Fest') on conflict (id) do nothing;
